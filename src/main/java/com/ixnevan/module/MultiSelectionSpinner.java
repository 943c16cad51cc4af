/*
 * Turns a spinner into a multi-choice picker: a tap opens a dialog of item names with checkboxes,
 * and the spinner's own one-entry adapter shows a comma-joined summary of the checked names. The
 * items list and the selection array share indexes, so setItems must run before performClick,
 * setSelection or getSelectedItems. Each toggle in the dialog reaches onClick, which updates
 * selection and the summary. The confirm button runs the listener from setClickToSelectTime, which
 * can then read getSelectedItems.
 */
package com.ixnevan.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.ixnevan.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    ArrayList<MultiSpinnerItems> items = null;
    boolean[] selection = null;
    ArrayAdapter adapter;
    DialogInterface.OnClickListener clickToSelectTime;

    public MultiSelectionSpinner(Context context) {
        super(context);
        adapter = new ArrayAdapter(context, R.layout.spinnerrepair);
        // Calls the superclass because this class's setAdapter always throws; the summary adapter
        // is the only one this view uses.
        super.setAdapter(adapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter(context, R.layout.spinnerrepair);
        super.setAdapter(adapter);
    }

    public void setClickToSelectTime(DialogInterface.OnClickListener clickToSelectTime) {
        this.clickToSelectTime = clickToSelectTime;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the toggled row's index and must be below selection's length; if setItems never
        // ran, selection is null and this throws too.
        if (selection != null && which < selection.length) {
            selection[which] = isChecked;

            adapter.clear();
            adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final String[] itemArray = new String[items.size()];
        builder.setTitle("請選擇以下可預約時段，可複選");
        for(int i=0;i<items.size();i++){
            itemArray[i] = items.get(i).getName();
        }
        builder.setMultiChoiceItems(itemArray, selection, this);
        builder.setPositiveButton("確定", clickToSelectTime);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
            }

        });
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(ArrayList<MultiSpinnerItems> items) {
        this.items = items;
        // A fresh all-false array sized to the new list drops earlier choices, and the summary
        // resets to the placeholder prompt.
        selection = new boolean[this.items.size()];
        adapter.clear();
        adapter.add("請選擇時段");
        Arrays.fill(selection, false);
    }

    public void setSelection(ArrayList<MultiSpinnerItems> selection) {
        for (int i = 0; i < this.selection.length; i++) {
            this.selection[i] = false;
        }
        // Matches by name with equals, so every item sharing a name is checked and unknown names
        // are ignored; for items A, B, C and a selection of C and X, only index 2 ends up true.
        for (MultiSpinnerItems sel : selection) {
            for (int j = 0; j < items.size(); ++j) {
                if (items.get(j).getName().equals(sel.getName())) {
                    this.selection[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    private String buildSelectedItemString(){
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < items.size(); ++i) {
            // For items A, B, C checked true, false, true this yields "A, C"; with nothing checked
            // the builder stays empty and the placeholder prompt is returned instead.
            if (selection[i] == true) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;
                sb.append(items.get(i).getName());
            }
        }

        if(sb.length() == 0){
            sb.append("請選擇時段");
        }

        return sb.toString();
    }

    public ArrayList<MultiSpinnerItems> getSelectedItems(){
        ArrayList<MultiSpinnerItems> selectedTime = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selection[i]) {
                selectedTime.add(items.get(i));
            }

        }
        return selectedTime;
    }

}
