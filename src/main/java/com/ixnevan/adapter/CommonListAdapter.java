/*
 * Keeps its own copy of the values, one per label, which getView puts into fresh EditTexts and a
 * TextWatcher writes back on each edit. inputType chooses the keyboard from the mode and the words
 * in each label.
 */
package com.ixnevan.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevan.R;

import java.util.ArrayList;

/**
 * 設定頁的可編輯欄位：每列一個標題與一個輸入框，getItem 傳回該列目前輸入的內容。
 * mode "Community" 為帳號類欄位（密碼欄隱藏字元），"Advanced" 為聯絡資料（信箱、手機）。
 */
public class CommonListAdapter extends BaseAdapter {

    private ArrayList<String> labels;
    private String[] values;
    private Activity activity;
    private String mode;

    public CommonListAdapter(ArrayList<String> labels, String[] values, Activity activity, String mode) {
        this.labels = labels;
        this.activity = activity;
        this.mode = mode;
        // Sized by labels, not values: missing or null values become "" and extra ones are
        // dropped, so three labels with {"a"} give {"a", "", ""}.
        this.values = new String[labels.size()];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = (values != null && i < values.length && values[i] != null) ? values[i] : "";
        }
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    /** 該列目前的輸入內容；沒有這一列時為空字串 */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= values.length) return "";
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time and convertView is ignored, so each EditText carries
        // exactly one watcher, tied to its own position.
        View view = activity.getLayoutInflater().inflate(R.layout.common_list_item, parent, false);
        TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        EditText etValue = (EditText) view.findViewById(R.id.etValue);
        String label = labels.get(position);
        tvLabel.setText(label);
        etValue.setInputType(inputType(label));
        // The text is set before the watcher is attached, so filling the field does not write back
        // through it.
        etValue.setText(values[position]);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits land in values at once, so getItem sees them even after the row scrolls
                // away.
                values[position] = s.toString();
            }
        });
        return view;
    }

    private int inputType(String label) {
        if (mode.equals("Advanced")) {
            if (label.contains("信箱")) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            if (label.contains("手機") || label.contains("電話")) return InputType.TYPE_CLASS_PHONE;
        } else if (label.contains("密碼") || label.contains("確認")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // Labels matching no rule, such as an Advanced label with neither keyword, get plain text.
        return InputType.TYPE_CLASS_TEXT;
    }
}
