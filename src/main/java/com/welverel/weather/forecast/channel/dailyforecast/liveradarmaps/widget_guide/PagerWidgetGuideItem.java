/*
 * Shows one step of a widget guide as a pager page, made of a description text and an image. The
 * step travels as a Parcelable in the fragment arguments, is unpacked in onCreate and is applied
 * to the bound views in onViewCreated. The image is loaded through Glide. View bindings live from
 * onCreateView to onDestroyView.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;

    private WidgetGuide guide;

    /**
     * Storing the step in the arguments lets it survive the system recreating the fragment, since
     * arguments are restored along with it.
     */
    public static PagerWidgetGuideItem newInstance(WidgetGuide guide) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("widgetGuide", guide);
        PagerWidgetGuideItem f = new PagerWidgetGuideItem();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments guide stays null, and onViewCreated reads it without a check, so
        // instances should come from newInstance.
        if (getArguments() != null) {
            guide = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvStepDescription.setText(guide.description);
        loadStepImage(getContext(), guide.imageResId, ivStepOfGuide);

    }

    /**
     * The same resource serves as the placeholder and animation is off, so the image appears at
     * once without a fade. Any exception raised while building the request is logged and leaves
     * the view unchanged.
     */
    public void loadStepImage(Context context, int resId, ImageView ivContent) {
        try {
            Glide.with(context)
                    .load(resId)
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .placeholder(resId)
                            .priority(Priority.IMMEDIATE)
                    )
                    .into(ivContent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
