/*
 * Shows one row per BarChartItem with its minimum and maximum temperature and a bar whose height
 * follows the maximum. The bar reaches full height when tempMax equals max and gets shorter as
 * tempMax falls below it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        StringBuilder minValue = new StringBuilder();
        StringBuilder maxValue = new StringBuilder();

        // The leading space is removed again by the trim calls below.
        minValue.append(" ").append(items.get(position).tempMin);
        maxValue.append(" ").append(items.get(position).tempMax);
        // The degree-style mark is appended only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minValue.append("ᵒ");
            maxValue.append("ᵒ");
        }
        holder.tempMinText.setText(minValue.toString().trim());
        holder.tempMaxText.setText(maxValue.toString().trim());

        setBarHeight(holder.chartBar, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Set chart bar height
     */
    private void setBarHeight(View chartBar, BarChartItem chartItem) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartBar.getLayoutParams();
            // The chart spans 165dp, split into progressMax steps, and the bar loses one step for
            // each degree tempMax sits below max. For example, if 165dp is 330 px, progressMax is
            // 10, max is 30 and tempMax is 26, then 330 / 10 = 33 and 10 - 4 = 6, giving 198 px.
            params.height = (UtilsLib.convertDPtoPixel(context, 165) / chartItem.progressMax) * (chartItem.progressMax - (chartItem.max - chartItem.tempMax));
            chartBar.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tempMaxText;
        public TextView tempMinText;
        public ImageView chartBar;

        public ChartViewHolder(View itemView) {
            super(itemView);
            tempMaxText = itemView.findViewById(R.id.tv_temp_max);
            tempMinText = itemView.findViewById(R.id.tv_temp_min);
            chartBar = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
