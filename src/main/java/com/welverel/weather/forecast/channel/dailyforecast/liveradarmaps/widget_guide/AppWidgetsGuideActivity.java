/*
 * Shows sixteen widget previews in a two-column grid and opens either a step-by-step guide
 * fragment or the widget settings screen. onCreate binds the views, fills the preview list,
 * attaches the adapter and applies the stored dark-background flag. The guide can be opened from
 * the toolbar menu or from the adapter through onGuideRequested. Opening it hides the guide menu
 * item and changes the title, and onBackPressed restores both while a fragment sits on the back
 * stack. The ad banner is reloaded each time the screen resumes.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BuildFlags;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.FragmentHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.IGuideResolver {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    private AppWidgetPreviewAdapter previewAdapter;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    private Context mContext;
    /**
     * The adapter is given this same list instance, so loadWidgetList must fill it before
     * setupRecyclerView runs, as it does in onCreate.
     */
    private List<IndexedLabel> widgetList = new ArrayList<>();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every use of it checks for null
     * first.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        mContext = this;

        // Binding must come before setSupportActionBar, because the toolbar field is only filled
        // in by the bind call.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadWidgetList();

        setupRecyclerView();

        // If the key has never been stored, the default false hides the dark background image.
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // A missing key reads as false, so the image is shown only after the flag has been saved
        // as true.
        boolean isEnable = SharedPreference.getBoolean(mContext, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isEnable) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the wrapped context, including the
        // getString calls for the preview labels.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void setupRecyclerView() {
        previewAdapter = new AppWidgetPreviewAdapter(mContext, widgetList, this);
        // With two columns, the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }


    private void loadWidgetList() {
        // The list is cleared first, so calling this again rebuilds it rather than adding a second
        // set of sixteen entries.
        widgetList.clear();
        String widgetLabel = getString(R.string.lbl_widget);
        String transparentLabel = getString(R.string.lbl_transparent_widget);
        // Each entry pairs a preview drawable with a label such as the widget label followed by "
        // [4x1]". The eight standard sizes come first, 4x1 through 5x4, then the same eight sizes
        // for the transparent style, and each entry takes its own getCurrentValue() result.
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_4x1, widgetLabel + " [4x1]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_4x2, widgetLabel + " [4x2]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_4x3, widgetLabel + " [4x3]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_4x4, widgetLabel + " [4x4]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_5x1, widgetLabel + " [5x1]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_5x2, widgetLabel + " [5x2]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_5x3, widgetLabel + " [5x3]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.widget_preview_5x4, widgetLabel + " [5x4]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_4x1, transparentLabel + " [4x1]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_4x2, transparentLabel + " [4x2]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_4x3, transparentLabel + " [4x3]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_4x4, transparentLabel + " [4x4]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_5x1, transparentLabel + " [5x1]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_5x2, transparentLabel + " [5x2]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_5x3, transparentLabel + " [5x3]", WeatherFormatter.getCurrentValue()));
        widgetList.add(new IndexedLabel(R.drawable.preview_transparent_widget_5x4, transparentLabel + " [5x4]", WeatherFormatter.getCurrentValue()));
    }


    public synchronized void showGuideFragment() {
        // Clearing the back stack first means a repeat request, from the menu or from the adapter,
        // does not leave earlier entries under the new guide.
        FragmentHelper.clearBackStack(getSupportFragmentManager());
        FragmentHelper.showFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // The menu may not exist yet if the adapter asks for the guide before the options menu is
        // created.
        if (menu != null) {
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    /**
     * The banner shows only when BuildFlags.ADS_ENABLED is set. It is called from onResume, so it
     * runs again on every return to the screen.
     */
    private void loadAds() {
        if (BuildFlags.ADS_ENABLED){
            AdHelper.showBanner(frAdsContainer, AdConfig.bannerAd);
        }
    }

    @Override
    public void onGuideRequested() {
        showGuideFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only these two items are handled here; any other id, including none, falls through to
        // the superclass.
        if (id == R.id.action_widget_guide) {
            showGuideFragment();
            return true;
        } else if (id == R.id.action_widget_settings) {
            startActivity(new Intent(mContext, AppWidgetSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The menu item and the title are restored only while a fragment is on the back stack, and
        // before super pops it; with an empty stack, super closes the activity unchanged.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow therefore behaves like the back key: it pops the guide if one is
        // open and otherwise leaves the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
