package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.c.a.c_2;
import com.c.a.g.e;
import com.c.a.g_2;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.DebugLog;

/**
 * One page of the widget guide. It shows the description and image of the WidgetGuide it was
 * created with.
 */
public class PagerWidgetGuideItem extends i {
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;

    private WidgetGuide guide;

    public static PagerWidgetGuideItem newInstance(WidgetGuide guide) {
        Bundle bundle = new Bundle();
        // The guide travels as a Parcelable under "widgetGuide" and is read back under the same
        // key.
        bundle.putParcelable("widgetGuide", guide);
        PagerWidgetGuideItem f = new PagerWidgetGuideItem();
        f.g(bundle);
        return f;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            guide = i().getParcelable("widgetGuide");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // guide stays null when no arguments were read, and this line would then throw.
        // newInstance always supplies the guide.
        tvStepDescription.setText(guide.description);
        loadStepImage(k(), guide.imageResId, ivStepOfGuide);

    }

    /**
     * Load errors are logged and not rethrown, so a failed image load does not crash the page.
     * resId is passed both as the source and to the options.
     */
    public void loadStepImage(Context context, int resId, ImageView ivContent) {
        try {
            c_2.b(context)
                    .a(Integer.valueOf(resId))
                    .a(new e()
                            .h()
                            .a(resId)
                            .a(g_2.IMMEDIATE)
                    )
                    .a(ivContent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public void g() {
        super.g();
        // Nulls the bound views. A second unbind throws IllegalStateException.
        unbinder.unbind();
    }
}
