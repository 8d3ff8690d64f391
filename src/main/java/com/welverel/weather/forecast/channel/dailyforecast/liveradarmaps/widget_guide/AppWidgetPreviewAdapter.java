/*
 * Binds a list of IndexedLabel items into a RecyclerView, inflating one preview cell per item and
 * setting its image from previewResId and its text from label. Every cell, whatever its position,
 * calls the same IGuideResolver.onGuideRequested when tapped, without passing the item.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

import java.util.List;

/**
 * One cell per widget: its preview image (the item's previewResId) and its label. A
 * tap on a cell asks for the add-widget guide.
 */
public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<AppWidgetPreviewAdapter.PreviewHolder> {

    public interface IGuideResolver {
        void onGuideRequested();
    }

    private Context context;
    private List<IndexedLabel> widgets;
    private IGuideResolver guideResolver;

    public AppWidgetPreviewAdapter(Context context, List<IndexedLabel> widgets, IGuideResolver guideResolver) {
        this.context = context;
        this.widgets = widgets;
        this.guideResolver = guideResolver;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widget_preview, parent, false);
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        IndexedLabel widget = widgets.get(position);
        holder.preview.setImageResource(widget.previewResId);
        holder.name.setText(widget.label);
        // The click listener is set again on every bind, so a recycled cell keeps nothing from its
        // earlier item; a null resolver would fail only when a cell is tapped.
        holder.itemView.setOnClickListener(v -> guideResolver.onGuideRequested());
    }

    @Override
    public int getItemCount() {
        // The list is kept as passed in, so changes to it show only after the adapter is told of
        // them.
        return widgets.size();
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView name;

        PreviewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_app_widget_preview, or binding fails on a null view.
            preview = itemView.findViewById(R.id.iv_widget_preview);
            name = itemView.findViewById(R.id.tv_widget_name);
        }
    }
}
