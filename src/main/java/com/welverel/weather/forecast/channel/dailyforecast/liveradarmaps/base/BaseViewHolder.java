/*
 * RecyclerView holder base that stores the position it is given, then calls onPositionBound so
 * subclasses react after the new value is set.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
        onPositionBound();
    }

    protected abstract void onPositionBound();
}
