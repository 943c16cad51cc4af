/*
 * Shows the sub-orders of one facility booking as RecyclerView rows. The isSelected field of each
 * OrderPubFacilityItem is the state shared with the caller: binding reads it into the checkbox,
 * and toggling the checkbox writes it straight back, so the caller reads the selection from the
 * same list it passed in. Rows are recycled, so every bind fully resets the checkbox's listener,
 * checked state and enabled state.
 */
package com.ixnevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.R;
import com.ixnevan.module.OrderPubFacilityItem;

import java.util.List;

/**
 * 公設預約明細裡各子訂單的Adapter：單號、時段、狀態與勾選框。
 * 勾選框寫回 isSelected；已取消/退回的訂單不能勾選。
 */
public class OrderPubFacilityDetailAdapter extends RecyclerView.Adapter<OrderPubFacilityDetailAdapter.ViewHolder> {

    private final List<OrderPubFacilityItem> list;

    public OrderPubFacilityDetailAdapter(List<OrderPubFacilityItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_pubfacility_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderPubFacilityItem item = list.get(position);
        holder.tvOrderNo.setText(item.orderNo);
        holder.tvTime.setText(item.time);
        holder.tvStatus.setText(item.status);

        // Only an exact match of this text counts as cancelled; any other status, including null,
        // leaves the row selectable.
        boolean cancelled = "已取消/退回".equals(item.status);
        // 先拿掉監聽器再設定狀態，避免重用的列把舊項目的勾選寫到新項目
        holder.cbSelect.setOnCheckedChangeListener(null);
        // A cancelled row always shows unchecked, but this does not clear item.isSelected, so an
        // item already marked selected keeps true in the list.
        holder.cbSelect.setChecked(!cancelled && item.isSelected);
        holder.cbSelect.setEnabled(!cancelled);
        // Attached only after setChecked and setEnabled, so the state set in code never triggers a
        // write; the lambda captures this bind's item, so taps update whichever item the row shows
        // now.
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> item.isSelected = isChecked);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        TextView tvOrderNo, tvTime, tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            tvTime = itemView.findViewById(R.id.tvOrderTime);
            tvStatus = itemView.findViewById(R.id.tvOrderStatus);
        }
    }
}
