/*
 * Presents a four-page walkthrough for adding widgets in a ViewPager with a circle page indicator.
 * The Next control changes its text and icon on the last page. Pressing it on any other page moves
 * forward one page; on the last page it calls the host activity's onBackPressed, which in
 * AppWidgetsGuideActivity restores the menu and title and pops this fragment. View bindings are
 * created in onCreateView and released in onDestroyView.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment  {

    private Context mContext;
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    private WidgetGuidePagerAdapter guideAdapter;

    /**
     * This same list is handed to the pager adapter; initGuideSteps clears it first, so rebuilding
     * the view keeps it at four entries.
     */
    private List<WidgetGuide> guideSteps = new ArrayList<>();
    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // unbinder is kept so these bindings can be released in onDestroyView().
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator's stroke and fill share one color.
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        initGuideSteps();

        guideAdapter = new WidgetGuidePagerAdapter(getChildFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(guideAdapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The page-change listener fires only when the page changes, so the state for page 0 is
        // set directly here.
        updateNextButton(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The empty handler still makes rl_container clickable, so taps on the container are consumed
     * there.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {
    }

    private void initGuideSteps() {
        guideSteps.clear();
        
        guideSteps.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateNextButton(int position) {
        // With four steps the last index is 3, so only position 3 shows the check icon and
        // lbl_ok_got_it.
        if (position == guideSteps.size()-1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size()-1) {
            // The last page closes the guide through the activity's back handling rather than
            // removing itself.
            getActivity().onBackPressed();
        } else {
            // No bound check is needed here, because the branch above handles the last index.
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() +1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; a second unbind on the same Unbinder throws.
        unbinder.unbind();
    }
}
