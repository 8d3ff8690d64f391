/*
 * Fills grid cells from the item_menu_drop layout with a list of RadarType entries. The cell whose
 * type equals selectedType, ignoring case, gets the active icon, background and black text. A tap
 * goes to the RadarTypeSelector, which decides whether to accept it. Accepting means calling
 * setSelectedType, which rebinds every cell so the highlight moves. Each holder looks up its three
 * child views once, when its cell is inflated.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.menu.RadarTypeSelector;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeSelector listener;
    /**
     * Compared case-insensitively with RadarType.type; if it matches no entry, no cell is
     * highlighted.
     */
    private String selectedType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns createHolder, which builds a
        // RadarTypeViewHolder.
        bindHolder((RadarTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeSelector listener, String selectedType) {
        super();
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds every cell because the old and the new selected cells both need restyling and
        // their positions are not tracked.
        notifyDataSetChanged();
    }

    public RadarTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View radarTypeView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(radarTypeView);
    }

    public void bindHolder(RadarTypeViewHolder viewHolder, int position) {
        final RadarType type = radarTypes.get(position);
        viewHolder.title.setText(type.title);
        // Both branches set the icon, background and text colour, because a recycled holder keeps
        // the styling of its previous position.
        if (type.type.equalsIgnoreCase(selectedType)){
            viewHolder.icon.setImageResource(type.iconActive);
            viewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.icon.setImageResource(type.icon);
            viewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is called even for the cell already selected; the adapter itself does not
        // change the selection on click.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so there is a single view type.
        return 0;
    }

    /**
     * Holds the title, icon and container views found once when the cell is inflated, so binding
     * does no lookups.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ViewGroup container;

        public RadarTypeViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_type_map_radar);
            icon = v.findViewById(R.id.iv_type_map_radar);
            container = v.findViewById(R.id.view_type_radar_item);
        }
    }
}
