package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar;

/**
 * One radar layer in the layer menu: its label, its id, and its icons when idle and selected.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
