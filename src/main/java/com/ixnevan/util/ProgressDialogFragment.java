/*
 * Shows a spinner beside a message in an untitled AlertDialog. newInstance stores the message and
 * both cancel flags in the fragment's arguments. onCreate applies the back-key flag and notes
 * whether the fragment was restored. onCreateDialog builds the view and applies the outside-touch
 * flag, and onStart dismisses a restored instance at once.
 */
package com.ixnevan.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ixnevan.R;

/**
 * 資料處理中的等待對話框（轉圈圈加訊息），由呼叫端在回應後 dismissAllowingStateLoss()。
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_CANCEL_ON_TOUCH_OUTSIDE = "cancelOnTouchOutside";

    /**
     * Set in onCreate and read in onStart; true only when the fragment is recreated from saved
     * state.
     */
    private boolean restored = false;

    /**
     * @param message              顯示的訊息
     * @param cancelable           是否可用返回鍵關閉
     * @param cancelOnTouchOutside 是否點對話框外面即關閉
     */
    public static ProgressDialogFragment newInstance(String message, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        // The settings go in arguments, not fields, because fields are lost when the framework
        // recreates the fragment, while arguments are kept.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 畫面重建後還原回來的對話框，已沒有請求會來關閉它
        restored = savedInstanceState != null;
        Bundle args = getArguments();
        // Without arguments, the dialog cannot be closed with the back key.
        setCancelable(args != null && args.getBoolean(ARG_CANCELABLE, false));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        if (message == null) {
            // A null message, or no arguments at all, falls back to R.string.dataProcessing.
            message = getString(R.string.dataProcessing);
        }
        float density = getResources().getDisplayMetrics().density;
        // 20 dp converted to pixels and truncated, e.g. density 2.0 gives 40 px and 1.5 gives 30.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(requireContext());
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView textView = new TextView(requireContext());
        textView.setText(message);
        textView.setTextSize(16);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(layout).create();
        dialog.setCanceledOnTouchOutside(args != null && args.getBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, false));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (restored) {
            // Closes the restored copy as soon as it starts, using the variant that does not throw
            // if the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }
}
