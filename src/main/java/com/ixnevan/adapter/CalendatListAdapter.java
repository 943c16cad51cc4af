/*
 * Binds one day's CalendarData entries to rows, where a null entry is drawn as a footer and any
 * other entry as a time, title, detail and location row. The type passed to the constructor picks
 * what a row tap opens: TYPE_HEALTH starts CalendarEditMatter and TYPE_FACILITY starts
 * CalendarFacilityItem, both with the tapped entry as the "dateList" extra. getItemViewType
 * decides the view type per position, so onCreateViewHolder only inflates the matching layout.
 */
package com.ixnevan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.CalendarEditMatter;
import com.ixnevan.CalendarFacilityItem;
import com.ixnevan.R;
import com.ixnevan.module.CalendarData;

import java.util.ArrayList;

/**
 * 行事曆下方當日清單的Adapter。
 * 健康提醒（兩個參數）：時間、標題、內容、地點，點選開 CalendarEditMatter 修改/刪除。
 * 公設行事曆（type 1）：時段與備註，點選開 CalendarFacilityItem 看該時段的預約戶；
 * 清單最後一筆為 null 時當作頁尾。
 */
public class CalendatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEALTH = 0;
    public static final int TYPE_FACILITY = 1;

    /**
     * View type ids, kept separate from TYPE_HEALTH and TYPE_FACILITY even though the values
     * coincide.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_FOOTER = 1;

    private final Activity activity;
    private final ArrayList<CalendarData> list;
    private final int type;

    public CalendatListAdapter(Activity activity, ArrayList<CalendarData> list) {
        this(activity, list, TYPE_HEALTH);
    }

    public CalendatListAdapter(Activity activity, ArrayList<CalendarData> list, int type) {
        this.activity = activity;
        // A null list becomes empty so getItemCount and get never meet null.
        this.list = list == null ? new ArrayList<CalendarData>() : list;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // A null at any position becomes a footer, not only the last one.
        return list.get(position) == null ? VIEW_FOOTER : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.calendar_list_footer, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.calendar_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CalendarData data = list.get(position);
        // Footers carry no data; the holder check also stops a footer holder from being cast as an
        // item.
        if (data == null || !(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder item = (ItemViewHolder) holder;
        item.tvTime.setText(data.getTime_section());
        item.tvTitle.setText(data.getTitle());
        item.tvDetail.setText(data.getDetail());
        // Empty detail or location text hides its view so the row shrinks instead of leaving a
        // blank line; visibility is set both ways because holders are recycled.
        item.tvDetail.setVisibility(data.getDetail().length() > 0 ? View.VISIBLE : View.GONE);
        item.tvLocation.setText(data.getLocation());
        item.tvLocation.setVisibility(data.getLocation().length() > 0 ? View.VISIBLE : View.GONE);

        if (type == TYPE_FACILITY) {
            // 「本日已無可預約時間」這類沒有時段的列沒有預約資料可看
            if (data.getTime_section().length() == 0) {
                // setOnClickListener marks a view clickable even when given null, so clickability
                // is switched off afterwards; clearing the listener matters because a recycled
                // holder may still carry one from an earlier row.
                item.itemView.setOnClickListener(null);
                item.itemView.setClickable(false);
                return;
            }
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CalendarFacilityItem.class);
                    // The whole CalendarData goes into the intent, so it has to be Serializable or
                    // Parcelable.
                    intent.putExtra("dateList", data);
                    activity.startActivity(intent);
                }
            });
        } else {
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CalendarEditMatter.class);
                    intent.putExtra("dateList", data);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvTitle, tvDetail, tvLocation;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvCalendarTime);
            tvTitle = itemView.findViewById(R.id.tvCalendarTitle);
            tvDetail = itemView.findViewById(R.id.tvCalendarDetail);
            tvLocation = itemView.findViewById(R.id.tvCalendarLocation);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
