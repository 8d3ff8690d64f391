/*
 * Plain holder that pairs a preview image resource with a text label and a position index, all in
 * public mutable fields.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

public class IndexedLabel {
    public int previewResId;
    public int index;
    public String label;

    /**
     * The constructor takes label before index.
     */
    public IndexedLabel(int previewResId, String label, int index) {
        this.previewResId = previewResId;
        this.index = index;
        this.label = label;
    }
}
