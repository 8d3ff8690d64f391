/*
 * Parcelable value for one guide step, holding its description text and image resource id so it
 * can travel in a fragment's argument bundle.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuide implements Parcelable {
    public String description;
    public int imageResId;

    public WidgetGuide(String description, int imageResId) {
        this.description = description;
        this.imageResId = imageResId;
    }

    public static final Parcelable.Creator<WidgetGuide> CREATOR = new Parcelable.Creator<WidgetGuide>() {
        public WidgetGuide createFromParcel(Parcel in) {
            return new WidgetGuide(in);
        }

        public WidgetGuide[] newArray(int size) {
            return new WidgetGuide[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, so changing one
        // order without the other mixes up the values.
        dest.writeString(this.description);
        dest.writeInt(this.imageResId);
    }

    protected WidgetGuide(Parcel in) {
        this.description = in.readString();
        this.imageResId = in.readInt();
    }
}
