/*
 * Binds a list of energy readings to RecyclerView rows, one row per model, inflating
 * energy_monitor_item and filling its three text views on each bind. The adapter keeps the
 * caller's list object rather than a copy, so a caller that changes that list must also call the
 * matching notify method.
 */
package com.ixnevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.R;
import com.ixnevan.module.EnergyMonitorModel;

import java.util.List;

/**
 * 能源檢視清單的Adapter，欄位對應表頭：發生時間、設備名稱、數值（含單位）。
 */
public class EnergyMonitorAdapter extends RecyclerView.Adapter<EnergyMonitorAdapter.ViewHolder> {

    private final List<EnergyMonitorModel> list;

    public EnergyMonitorAdapter(List<EnergyMonitorModel> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.energy_monitor_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnergyMonitorModel model = list.get(position);
        holder.tvTime.setText(model.trigger_time);
        holder.tvName.setText(model.name);
        // A null value becomes "" so the concatenation never shows the text "null". The unit is
        // added with a space only when it is non-empty: value "12.5" with value_type "kWh" gives
        // "12.5 kWh", while a null value with "kWh" gives " kWh".
        String value = model.value == null ? "" : model.value;
        if (model.value_type != null && model.value_type.length() > 0) {
            value += " " + model.value_type;
        }
        holder.tvValue.setText(value);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so onBindViewHolder only sets text on
     * reused rows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvName, tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvEnergyTime);
            tvName = itemView.findViewById(R.id.tvEnergyName);
            tvValue = itemView.findViewById(R.id.tvEnergyValue);
        }
    }
}
