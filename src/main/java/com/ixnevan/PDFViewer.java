/*
 * Adapts the andpdf PdfViewerActivity to this app by returning the app's drawables, layouts and
 * view ids for its next and previous page buttons, page-number entry, password prompt and zoom
 * buttons. onCreate adds nothing to the library's own setup, so all viewing behaviour comes from
 * the base class using these resources.
 */
package com.ixnevan;

import android.os.Bundle;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

public class PDFViewer extends PdfViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getNextPageImageResource() {
        return R.drawable.pdf_next;
    }

    @Override
    public int getPdfPageNumberEditField() {
        return R.id.pdf_page_number_field;
    }

    @Override
    public int getPdfPageNumberResource() {
        return R.layout.pdf_page_number;
    }

    @Override
    public int getPdfPasswordEditField() {
        return R.id.pdf_password_field;
    }

    @Override
    public int getPdfPasswordExitButton() {
        return R.id.pdf_password_exit;
    }

    @Override
    public int getPdfPasswordLayoutResource() {
        return R.layout.pdf_password;
    }

    @Override
    public int getPdfPasswordOkButton() {
        return R.id.pdf_password_ok;
    }

    @Override
    public int getPreviousPageImageResource() {
        return R.drawable.pdf_previous;
    }

    @Override
    public int getZoomInImageResource() {
        return R.drawable.pdf_zoom_in;
    }

    @Override
    public int getZoomOutImageResource() {
        return R.drawable.pdf_zoom_out;
    }
}
