package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

public class IndexedLabel {
    public int index;
    public int iconResId;
    public String label;

    /**
     * The constructor takes label before iconResId.
     */
    public IndexedLabel(int index, String label, int iconResId) {
        this.index = index;
        this.iconResId = iconResId;
        this.label = label;
    }
}
