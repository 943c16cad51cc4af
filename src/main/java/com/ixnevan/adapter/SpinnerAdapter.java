/*
 * Supplies spinner rows from a String array, using one custom layout for both the closed spinner
 * and its drop-down list; each row's text is taken from the array by position.
 */
package com.ixnevan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnevan.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Kept so getCustomView can index the same array that was passed to the superclass.
     */
    private String[] objects;

    public SpinnerAdapter(Context context, int res, String[] objects) {
        super(context, res, objects);
        this.objects = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, which is why the
     * ViewHolder lint warning is suppressed; index must lie within the objects array.
     */
    private View getCustomView(int index, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("ViewHolder") View custom = layoutInflater.inflate(R.layout.custom_spinner, parent, false);
        TextView textMeal = (TextView) custom.findViewById(R.id.tv_spinnervalue);
        textMeal.setText(objects[index]);
        return custom;
    }
}
