/*
 * Lets the user pick a widget background opacity with a seek bar and preview it before saving.
 * When the view is built, the stored alpha sets both the seek bar position and the preview image's
 * alpha. Each seek bar change then updates the preview, and the apply button writes the value
 * back, refreshes the widgets and shows a toast. A shared preference decides whether the dark
 * background image is shown. The context is captured in onCreate and reused by the later steps.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are only usable
     * between those two calls.
     */
    Unbinder unbinder;
    private Context context;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static ChangeOpacityFragment newInstance() {
        Bundle bundle = new Bundle();
        ChangeOpacityFragment changeOpacityFragment = new ChangeOpacityFragment();
        changeOpacityFragment.setArguments(bundle);
        return changeOpacityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The stored alpha is scaled to a whole-number progress and truncated, so 0.756 gives
        // progress 75.
        seekBarOpacity.setProgress((int) (WidgetSettings.getBackgroundAlpha(context) * 100));
        ivBackgroundPreview.setAlpha(WidgetSettings.getBackgroundAlpha(context));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast comes before the division, so progress 40 gives 0.4 rather than
                // the integer result 0.
                ivBackgroundPreview.setAlpha((float) seekBarOpacity.getProgress() / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs after the bindings exist, so the flag is read again each time the view is rebuilt.
        updateDarkBackgroundVisibility();
    }

    /**
     * Shows the dark background image only when the stored flag is true, and a missing key counts
     * as false. It touches a bound view, so it must be called while the view exists.
     */
    public void updateDarkBackgroundVisibility() {
        boolean isEnableDarkBackground = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isEnableDarkBackground) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply(){
        // Saves the same progress/100 value the preview shows, then refreshes the widgets before
        // the toast confirms the change.
        WidgetSettings.setOpacity(context, (float) seekBarOpacity.getProgress() / 100);
        WeatherFormatter.refreshWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Binding a handler makes the container clickable, so taps on it are consumed here instead of
     * reaching views behind it.
     */
    @OnClick(R.id.rl_container)
    void fakeClick(){
        // Intentionally does nothing.
    }
}
