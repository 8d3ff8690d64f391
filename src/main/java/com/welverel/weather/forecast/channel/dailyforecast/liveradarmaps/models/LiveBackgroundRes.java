/*
 * Pairs two resource ids, one for a background color and one for a background video, behind plain
 * getters and setters.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

public class LiveBackgroundRes {
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    /**
     * Both ids are stored as given; the setters let a caller replace either one later on the same
     * instance without touching the other.
     */
    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes){
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public void setColorBackgroundRes(int colorBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }

    public void setVideoBackgroundRes(int videoBackgroundRes) {
        this.videoBackgroundRes = videoBackgroundRes;
    }
}
