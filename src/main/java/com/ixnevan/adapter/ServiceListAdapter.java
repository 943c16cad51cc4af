/*
 * Fills a list with one checkbox per HomeService, showing its name and isClick state. Toggling a
 * box writes straight back into the same HomeService object, so the caller reads the choices from
 * the list it passed in.
 */
package com.ixnevan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.ixnevan.R;
import com.ixnevan.module.HomeService;

import java.util.ArrayList;

/**
 * 居家服務項目清單：每列一個勾選框，勾選結果寫回 HomeService.setIsClick。
 */
public class ServiceListAdapter extends BaseAdapter {

    private final ArrayList<HomeService> list;
    private final Activity activity;

    public ServiceListAdapter(ArrayList<HomeService> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.service_list_item, parent, false);
        }
        final HomeService service = list.get(position);
        CheckBox cbService = convertView.findViewById(R.id.cbService);
        // Removing the old listener first matters: otherwise setChecked on a recycled box would
        // fire the previous row's listener and write this row's state into another service.
        cbService.setOnCheckedChangeListener(null);
        cbService.setText(service.getName());
        cbService.setChecked(service.isClick());
        // The new listener captures this position's service, so taps change only that object.
        cbService.setOnCheckedChangeListener((buttonView, isChecked) -> service.setIsClick(isChecked));
        return convertView;
    }
}
