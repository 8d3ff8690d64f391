/*
 * Shows a web-based weather radar map for one saved address in a WebView, and lets the user step
 * through addresses, switch overlay types and open location management. RadarPresenter owns the
 * address list: the activity asks it to restore, step or select an address, and it calls back
 * showAddress. showAddress stores the coordinates, then either loads the radar page the first time
 * or recentres the already-loaded map through JavaScript. The overlay type is read from
 * PreferenceHelper at start, held in radarType and reapplied on every recentre. The forecast
 * button, the HOME and forecast menu items, and back with an empty back stack all end in
 * finishWithResult, which hands the current address name and a list-changed flag back to the
 * caller.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BuildFlags;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.MyLocationActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.menu.RadarDropMenuView;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base.BaseActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.NavigationMenuRadar;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatOptions;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers.WeatherOverlayTypes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Implements RadarView so the presenter can push addresses and arrow visibility into it. It also
 * receives overlay picks from RadarDropMenuView and menu picks from NavigationMenuRadar, both of
 * which are given this activity as their callback.
 */
public class RadarActivity extends BaseActivity implements RadarView {
    /**
     * Built in onCreate only after the intent extras are read, because it is constructed with
     * addressId.
     */
    private RadarPresenter radarController;

    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.drawer_layout_radar)
    DrawerLayout drawerLayoutRadar;
    @BindView(R.id.iv_previous_radar)
    ImageView ivPreviousRadar;
    @BindView(R.id.iv_next_radar)
    ImageView ivNextRadar;

    /**
     * True while the overlay-type menu is showing. toggleDropMenu flips it and onRadarTypeSelected
     * clears it.
     */
    private boolean dropMenuOpen = false;
    private Context context;
    /**
     * False until the first onPageFinished. It decides whether showAddress loads the full page or
     * only recentres by script, and it allows the delayed refresh to run only once.
     */
    private boolean pageLoaded = false;
    /**
     * Starts as the ADDRESS_ID extra and is replaced by the formatted address text in showAddress.
     * finishWithResult returns it as ADDRESS_NAME.
     */
    private String addressId;
    /**
     * Created lazily by startLoadTimeout or onPageFinished, whichever runs first. It schedules
     * both the load timeout and the post-load refresh.
     */
    private Handler handler;
    private boolean hideRate = false;
    /**
     * Set once MyLocationActivity reports a changed list, and never reset. While set,
     * finishWithResult adds the KEY_ADDRESS_LIST_BE_CHANGED extra.
     */
    private boolean addressListChanged = false;

    /**
     * The shown address's coordinates. They stay 0,0 until showAddress runs, so a reload before
     * then recentres on 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Overwritten from PreferenceHelper in onCreate and by onRadarTypeSelected, then reapplied by
     * each loadLocation.
     */
    private String radarType = WeatherOverlayTypes.defaultOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);

        context = this;
        // The radar type and the extras are read before the presenter is created, and attachView
        // runs before restoreSelectedAddress so the presenter has a view to report to.
        radarType = PreferenceHelper.getRadarType(context);
        readIntentExtras();
        radarController = new RadarPresenter(context, addressId);
        radarController.attachView(this);

        radarController.restoreSelectedAddress();
        loadAds();

        tvTypeRadar.setText(WeatherOverlayTypes.getOverlayTitle(context, radarType));

        // The drawer menu gets hideRate from the extras and reports its picks to
        // onMenuItemSelected through setCallback.
        NavigationMenuRadar navigationMenuRadar = NavigationMenuRadar.newInstance(hideRate);
        WeatherFormatter.showFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuRadar, R.id.fr_navigation_menu_radar);
        navigationMenuRadar.setCallback(this);
    }

    /**
     * Both extras are optional. Without them addressId stays null and hideRate stays false.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
            if (extras.containsKey("HIDE_RATE")) {
                hideRate = extras.getBoolean("HIDE_RATE");
            }
        }
    }

    @OnClick(R.id.btn_menu_radar)
    void onMenuClicked() {
        drawerLayoutRadar.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.tv_address_radar)
    void onOpenMyLocation() {
        // Request code 110 is the one onActivityResult handles.
        startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
    }

    @OnClick(R.id.iv_next_radar)
    void onNextAddress() {
        // Switching addresses needs the network, so when offline the click only shows a toast.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        radarController.selectNextAddress();
    }

    @OnClick(R.id.iv_previous_radar)
    void onPreviousAddress() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        radarController.selectPreviousAddress();
    }

    @OnClick(R.id.fab_weather_forecast)
    void onShowWeatherForecast() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        finishWithResult();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Recentres on the stored coordinates and reapplies the overlay without reloading the
        // page, then closes the overlay menu.
        loadLocation(latitude, longitude);
        hideDropMenu();
    }

    /**
     * The open icon and the close icon call the same toggle. showDropMenu and hideDropMenu keep
     * just one of the two visible.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * Stores the type only in the field; the unit-change callbacks below read it from
     * PreferenceHelper instead.
     */
    @Override
    public void onRadarTypeSelected(RadarType item) {
        dropMenuOpen = false;
        tvTypeRadar.setText(item.title);
        hideDropMenu();
        this.radarType = item.type;
        // Applied to the page at once, and reused by every later loadLocation through the field.
        WeatherOverlayTypes.applyOverlay(context, webViewRadar, item.type);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Each unit-change callback re-applies the unit for its own overlay types only; the other types
        // are left untouched.
        if (PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.TEMPERATURE.toString())) {
            WeatherOverlayTypes.applyUnit(context, webViewRadar, WeatherOverlayTypes.OverlayType.TEMPERATURE.toString());
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Wind, clouds and waves all use the wind-speed unit, so any of these three overlays is
        // re-applied with its stored type.
        if (PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.WAVES.toString())) {
            WeatherOverlayTypes.applyUnit(context, webViewRadar, PreferenceHelper.getRadarType(context));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.PRESSURE.toString())) {
            WeatherOverlayTypes.applyUnit(context, webViewRadar, WeatherOverlayTypes.OverlayType.PRESSURE.toString());
        }
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        if (PreferenceHelper.getRadarType(context).equals(WeatherOverlayTypes.OverlayType.RAIN_SNOW.toString())) {
            WeatherOverlayTypes.applyUnit(context, webViewRadar, WeatherOverlayTypes.OverlayType.RAIN_SNOW.toString());
        }
    }

    @Override
    public void showAddress(Address address) {
        // The field takes the formatted address text, so the ADDRESS_NAME returned later is this
        // text.
        addressId = address.getFormatted_address();
        tvAddressRadar.setText(address.getFormatted_address());
        tvTypeRadar.setText(WeatherOverlayTypes.getOverlayTitle(context, PreferenceHelper.getRadarType(context)));
        latitude = address.getGeometry().getLocation().getLat();
        longitude = address.getGeometry().getLocation().getLng();
        // The first address loads the whole page with its coordinates in the URL. Later addresses
        // move the existing map by script.
        if (!pageLoaded) {
            loadRadarPage();
        } else {
            loadLocation(latitude, longitude);
        }
    }

    /**
     * Stores the coordinates, then runs setView on the page. For example, lat 51.5 and lng -0.12
     * produce javascript:W.maps.setView([51.5,-0.12]), after which the current overlay is applied
     * again. Any exception is only printed.
     */
    public void loadLocation(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            String script = "W.maps.setView([" + latitude + "," + longitude + "])";
            webViewRadar.loadUrl("javascript:" + script);
            WeatherOverlayTypes.applyOverlay(context, webViewRadar, radarType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the presenter. The next and previous arrows are shown or removed together.
     */
    @Override
    public void setNavigationVisible(boolean visible) {
        if (visible) {
            ivNextRadar.setVisibility(View.VISIBLE);
            ivPreviousRadar.setVisibility(View.VISIBLE);
        } else {
            ivNextRadar.setVisibility(View.GONE);
            ivPreviousRadar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuItemSelected(DateFormatOptions.MenuAction item) {
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        }
        // The drawer is closed even when the pick is null.
        if (item == null) {
            return;
        }
        if (item == DateFormatOptions.MenuAction.HOME) {
            // HOME returns the presenter's first address name rather than the current one.
            addressId = radarController.getFirstAddressName();
            finishWithResult();

        } else if (item == DateFormatOptions.MenuAction.MANAGER_LOCATION) {
            startActivityForResult(new Intent(context, MyLocationActivity.class), 110);

        } else if (item == DateFormatOptions.MenuAction.WEATHER_FORECAST) {
            finishWithResult();
        }
    }

    /**
     * ADDRESS_NAME is always set. KEY_ADDRESS_LIST_BE_CHANGED, whose value equals its key, is
     * added only after a list change.
     */
    public void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("ADDRESS_NAME", addressId);
        if (addressListChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        // JavaScript must be on, because loadLocation, unit changes and onPageFinished all drive
        // the page through javascript: URLs.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        // The URL carries the current coordinates and the overlay id from toOverlayId.
        String url = "https://radar.weather-maps.example/en/radar-mobile" + "?lat=" + latitude + "&lng=" + longitude + "&overlay=" + WeatherOverlayTypes.toOverlayId(radarType);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setGeolocationEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each call replaces both the Chrome client and the page client of the WebView.
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Shows progress as a percentage, so 42 is shown as 42%. Errors from a cleared
                    // view are ignored.
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception ignored) {
                }
            }

            @Override
            public boolean onJsTimeout() {
                // A script timeout hides the map and shows the no-network toast.
                if (webViewRadar != null) {
                    webViewRadar.setVisibility(View.GONE);
                    UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
                }
                return super.onJsTimeout();
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The map stays hidden behind the progress panel until onPageFinished. This also
                // starts the 90-second load timeout.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
                DebugLog.loge("\n" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the page logo and the open-in-app element once the page has rendered
                view.loadUrl("javascript:(function() { document.body.style.opacity='0'; setTimeout(function(){ document.querySelector('#logo').style.display='none';var element = document.querySelector('#open-in-app'); element.style.display='none'; document.body.style.opacity='1'; }, 1000);   })()");
                super.onPageFinished(view, url);
                DebugLog.loge("\n" + url);
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The load finished, so the pending timeout is cancelled.
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception ignored) {

                }

                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }
                // Only the first finished load schedules the refresh, 2500 ms later.
                if (!pageLoaded) {
                    pageLoaded = true;
                    handler.postDelayed(() -> refreshRadar(), 2500);
                }
            }

            // Does nothing if the views are cleared. When the overlay is not temperature, the
            // temperature unit is applied first; then the map is recentred, and recentred again
            // 1500 ms later.
            private void refreshRadar() {
                if (rlProgress != null) {
                    if (!radarType.equalsIgnoreCase(WeatherOverlayTypes.OverlayType.TEMPERATURE.toString())) {
                        WeatherOverlayTypes.applyUnit(context, webViewRadar, WeatherOverlayTypes.OverlayType.TEMPERATURE.toString());
                    }
                    loadLocation(latitude, longitude);
                    new Handler().postDelayed(() -> reloadLocation(), 1500);
                }
            }

            private void reloadLocation() {
                loadLocation(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler means a page with a certificate error is not loaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void toggleDropMenu() {
        // Only opening the menu needs the network; closing it is always allowed.
        if (!dropMenuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }
        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A new RadarDropMenuView is added on every open. hideDropMenu removes all children,
            // so menus do not pile up.
            RadarDropMenuView menuView = new RadarDropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(menuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    // Stops a page load that did not finish in time
    Runnable loadTimeoutTask = new Runnable() {
        // Posted by startLoadTimeout and removed by onPageFinished. It hides the spinner but does
        // not make the map visible again.
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the task first keeps only one timeout pending, so each page start restarts the
        // 90000 ms window.
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90000L);
    }

    public void loadAds() {
        // Runs only when ads are enabled in the build and a network is present. The banner is kept
        // in the shared AdConfig.adView, and its visibility follows the load outcome.
        if (BuildFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(context)) {
            AdConfig.adView = AdHelper.createDefaultBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdConfig.adView != null) {
                        AdConfig.adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdConfig.adView != null) {
                        AdConfig.adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdHelper.showBanner(llAdsRadar, AdConfig.adView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers to request 110 from MyLocationActivity are handled.
        if (resultCode == RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                addressListChanged = true;
                // After a list change, the current address is selected again by name and
                // WeatherFormatter is told of the change.
                radarController.selectAddressByName(addressId);
                WeatherFormatter.notifyAddressListChanged(this);
            }
            // Runs after the list-change branch, so an address picked in MyLocationActivity is
            // selected last and takes effect.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                radarController.selectAddressByName(formattedAddress);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        } else {
            // Fragments on the back stack are popped first.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                // Otherwise back returns the result through finishWithResult instead of a plain
                // finish.
                finishWithResult();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching stops presenter callbacks reaching a destroyed view. Failures here are
        // ignored.
        try {
            radarController.detachView();
            webViewRadar.stopLoading();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
