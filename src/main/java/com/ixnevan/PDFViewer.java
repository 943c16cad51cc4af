package com.ixnevan;

import android.os.Bundle;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

/**
 * This is the PDF viewer screen. Each getter hands the base viewer a resource id for one of its
 * controls or layouts.
 */
public class PDFViewer extends PdfViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getNextPageImageResource() {
        // This is the image resource the base viewer uses for its next-page control.
        return R.animator.fragment_open_enter;
    }

    @Override
    public int getPdfPageNumberEditField() {
        // This is the id the base viewer uses for its page-number input field.
        return R.color.abc_background_cache_hint_selector_material_dark;
    }

    @Override
    public int getPdfPageNumberResource() {
        return R.array.branch_integer_array;
    }

    @Override
    public int getPdfPasswordEditField() {
        return R.color.abc_hint_foreground_material_dark;
    }

    @Override
    public int getPdfPasswordExitButton() {
        return R.color.abc_hint_foreground_material_light;
    }

    @Override
    public int getPdfPasswordLayoutResource() {
        // This is the layout resource the base viewer inflates for its password prompt.
        return R.array.lunar_str;
    }

    @Override
    public int getPdfPasswordOkButton() {
        return R.color.abc_primary_text_disable_only_material_dark;
    }

    @Override
    public int getPreviousPageImageResource() {
        // This is the image resource the base viewer uses for its previous-page control.
        return R.animator.fragment_fade_enter;
    }

    @Override
    public int getZoomInImageResource() {
        return R.animator.fragment_open_exit;
    }

    @Override
    public int getZoomOutImageResource() {
        return R.animator.mtrl_btn_state_list_anim;
    }
}
