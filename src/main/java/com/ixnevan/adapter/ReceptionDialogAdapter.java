/*
 * Lists residents in a RecyclerView inside a dialog and narrows them through Android's Filter.
 * baseList is the full list and is never modified here. showList is what the rows show: it starts
 * as the same list object and is replaced by a new list each time a filter result is published. A
 * tap posts a ReceptionSelect event on the default EventBus instead of calling back, so any
 * subscriber registered on that bus receives the choice.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.R;
import com.ixnevan.module.ReceptionUser;
import com.ixnevan.util.ReceptionSelect;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 自助訪客系統的受訪者清單（對話框內），可依姓名、電話或門牌搜尋；
 * 點選一筆時送出 ReceptionSelect("姓名*電話*門牌")。
 */
public class ReceptionDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    private final ArrayList<ReceptionUser> baseList;
    /**
     * Replaced only in publishResults; getItemCount and onBindViewHolder both read it, so the
     * count and the rows always come from the last published result.
     */
    private ArrayList<ReceptionUser> showList;

    public ReceptionDialogAdapter(Context context, ArrayList<ReceptionUser> userList) {
        this.context = context;
        this.baseList = userList;
        this.showList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reception_user_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReceptionUser ru = showList.get(position);
        ItemViewHolder item = (ItemViewHolder) holder;
        item.tvName.setText(ru.getUserName());
        item.tvTel.setText(ru.getTel());
        item.tvDoorplate.setText(ru.getDoorplate());
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are joined with "*" and nothing is escaped; a null field
                // becomes the text "null". Name "A", tel "123" and doorplate "5F" give "A*123*5F".
                EventBus.getDefault().post(new ReceptionSelect(ru.getUserName() + "*" + ru.getTel() + "*" + ru.getDoorplate()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank constraint, after trim, matches every entry and rebuilds a full
                // copy of baseList. Otherwise the match is a case-sensitive substring test on any
                // of the three fields: key "5F" matches doorplate "A5F-2".
                String key = constraint == null ? "" : constraint.toString().trim();
                ArrayList<ReceptionUser> filtered = new ArrayList<>();
                // performFiltering runs on the Filter's worker thread, so it only reads baseList
                // and builds a new list. showList is changed only in publishResults, on the UI
                // thread.
                for (ReceptionUser ru : baseList) {
                    if (key.length() == 0 || contains(ru.getUserName(), key) || contains(ru.getTel(), key)
                            || contains(ru.getDoorplate(), key)) {
                        filtered.add(ru);
                    }
                }
                FilterResults results = new FilterResults();
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the reference and calling notifyDataSetChanged redraws every row with
                // the new list.
                showList = (ArrayList<ReceptionUser>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null field never matches.
     */
    private static boolean contains(String value, String key) {
        return value != null && value.contains(key);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvTel, tvDoorplate;

        ItemViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvTel = view.findViewById(R.id.tvTel);
            tvDoorplate = view.findViewById(R.id.tvDoorplate);
        }
    }
}
