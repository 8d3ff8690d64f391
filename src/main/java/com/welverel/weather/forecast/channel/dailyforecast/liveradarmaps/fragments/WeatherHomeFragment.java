/*
 * Shows one saved location's weather page, or an ad page in its place, inside the main activity.
 * The address arrives through the arguments, and updateAddress later decides which page to show.
 * For a weather page it shows the cached WeatherEntity and, when that is stale, asks
 * HourlyWeatherLoader for fresh JSON, which comes back through onSuccess or onError. updateUI is
 * the one place that fills the shared fields weatherEntity, currently, today, hourlyData,
 * dailyData, timeZone and timeOffset; the unit and format callbacks, click handlers and charts
 * read them afterwards. The radar WebView loads on a delay, and three volatile flags track its
 * lifecycle: radarPageLoading, radarPageLoaded and stopped.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.BarChartAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.DailyForecastAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.HourlyScrollAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.custom.ChartValueFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.ScreenUtil;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers.WeatherOverlayTypes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.BarChartItem;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.HourListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.OnItemClickListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The fragment is its own pull-to-refresh, click and item-click listener, and it passes itself to
 * both forecast adapters as their callback target.
 */
public class WeatherHomeFragment extends WeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener, ClickTracker, HourListener {

    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView rainProbText;
    private TextView dateText;
    private TextView windText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView feelsLikeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView currentlyDetailText;
    private TextView weatherDetailText;
    private TextView chanceOfRainText;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private ImageView weatherIcon;
    private ImageView precipIcon;
    private ImageView shareButton;
    private ImageView rateButton;
    private View rootView;
    /**
     * Starts as an empty Address, so isAdView and isCurrentAddress can be called before
     * onCreateView reads the real one from the arguments; updateAddress replaces it again.
     */
    private Address address = new Address();
    /**
     * Starts as an empty object and is replaced by each updateUI; the unit-change callbacks and
     * the detail clicks read it from here.
     */
    private Currently currently = new Currently();
    /**
     * The first entry of the daily list, set in updateUI; the min and max temperature texts and
     * the currently-details dialog come from it.
     */
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private RecyclerView hourRecycler;
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private RecyclerView dayRecycler;
    private RecyclerView dailyChartRecycler;
    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout;
    private View radarContainer;
    private DetailsFragment detailsFragment;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ImageView fakeRadarImage;
    private TextView overlayText;
    private ImageView radarAddressButton;
    private LineChart hourlyChart;
    private HourlyScrollAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    /**
     * Stays null until updateUI first runs. loadWeatherData uses that null to decide whether
     * cached data still needs showing, and the radar load, the hourly chart and the day click all
     * need it set.
     */
    private WeatherEntity weatherEntity;
    /**
     * The timezone id string of the last shown entity; onTimeFormatChanged treats null as "nothing
     * shown yet" and returns early.
     */
    private String timeZone;
    private HourlyWeatherLoader weatherLoader;
    /**
     * Set from the load flag of updateAddress; when true, updateUI also writes the entity to
     * shared preferences under a fixed key.
     */
    private boolean saveToDatabase;
    /**
     * Set in onDestroyView and cleared in onResume; it is volatile, like the two radar flags,
     * because it is read from callbacks posted for later.
     */
    private volatile boolean stopped = false;
    /**
     * Set by onPageFinished and cleared by onRadarError and destroyRadar; when true,
     * updateRadarMap only shows and resumes the WebView instead of loading it again.
     */
    private volatile boolean radarPageLoaded;
    /**
     * True from onPageStarted until the page finishes or fails; while it is set, updateRadarMap
     * keeps the WebView hidden and schedules no new load.
     */
    private volatile boolean radarPageLoading = false;
    private boolean rateHidden = false;
    /**
     * Milliseconds added to UTC timestamps when times are formatted for the location. updateUI
     * derives it from the entity's hour offset; for example, "-5.5" gives -5.5 × 3,600,000 =
     * -19,800,000.
     */
    private int timeOffset = 0;
    /**
     * Created lazily in cancelRadarRefresh; it is used only to remove radarRunnable callbacks.
     */
    private Handler handler;

    private LinearLayout nativeAdView, adViewBottom, nativeHomePage, adsTwo, clickLocation,
            nativeAdViewBottom, detailCurrently,detailWeather;
    private ScrollView weatherScroll, adsScroll;

    /**
     * Width in dp given to each hourly item in 12-hour mode. It is static, so the value that
     * onCreate sets applies to every instance.
     */
    public static int chartItemDp = 70;

    /**
     * Puts the address (as a Serializable) and the load flag into the arguments. onCreateView
     * reads back only the address, so the load flag reaches saveToDatabase only through
     * updateAddress.
     */
    public static WeatherHomeFragment newInstance( Address address, boolean load ) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", load);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wider screens get narrower hourly items: a 1440-pixel-wide screen gives 50 dp, and a
        // 1080-pixel one gives 65 dp.
        if (getActivity()!=null && ScreenUtil.getScreenWidth(getActivity())>1080){
            chartItemDp =50;
        } else {
            chartItemDp =65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Reads the activity's rate flag before bindViews, which applies it through setRateHidden.
        // A null context or a host that is not MainActivity throws, which is ignored here, and
        // rateHidden then stays false.
        try {
            rateHidden = ((MainActivity)Objects.requireNonNull(getContext())).hideRate;
        }catch (Exception ignore){}
        bindViews();

        // Hides the add-location view once more than three addresses are saved; for example, four
        // addresses hide it and three show it.
        if (Preference.getAddressList(getContext())!=null && Preference.getAddressList(getContext()).size() > 3){
            activity.getAddLocationView().setVisibility(View.GONE);
        } else {
            activity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // Java assertions are off unless enabled, so a missing argument bundle fails on the next
        // line with a NullPointerException instead.
        assert getArguments() != null;

        address = (Address) getArguments().getSerializable("Address");
        // The loader reports back to this fragment, through onSuccess and onError.
        weatherLoader = new HourlyWeatherLoader(this);
        // A fresh view starts with no radar load counted as in progress, so the next
        // updateRadarMap may schedule one.
        radarPageLoading = false;
        return rootView;
    }

    /**
     * Switches the page to a new address. It refreshes the add-location view and the title, then
     * either shows the ad layout or shows cached weather at once, requesting new data when the
     * cache is missing or stale.
     */
    public void updateAddress(Address address, boolean load) {
        this.address = address;

        this.saveToDatabase = load;
        boolean isAd = this.address.isAdView();
        assert this.activity != null;
        if (Preference.getAddressList(getContext())!=null && Preference.getAddressList(getContext()).size() > 3){
            activity.getAddLocationView().setVisibility(View.GONE);
        } else {
            activity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // A current-location address with no name gets the localized current-location label, which
        // then becomes the activity title.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        this.activity.setTitle(this.address.getFormatted_address());
        // Ad pages hide the weather layout, scroll the ad scroll view to the top and switch the
        // background to the add-location key.
        if (isAd) {
            this.weatherLayout.setVisibility(View.GONE);
            this.adsLayout.setVisibility(View.VISIBLE);
            this.adsScroll.fullScroll(View.FOCUS_UP);
            this.activity.setBackgroundKey("ADD_LOCATION_BACKGROUND");
        } else {
            this.weatherLayout.setVisibility(View.VISIBLE);
            this.adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                // The address id is the key under which ApplicationModules stores and reads
                // weather for this address.
                String addressId = ApplicationModules.getAddressId(this.address);
                WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(getContext(), addressId);

                if (entity != null) {
                    this.activity.setBackgroundKey(entity.getCurrently().getIcon());
                    // Stored data older than 30 minutes
                    if (System.currentTimeMillis() - entity.getUpdatedTime() > 1800000L) {
                        // loadWeatherData applies its own 15-minute freshness test, so an entity
                        // that is older than 30 minutes always fails it and goes to the network
                        // when connected. For example, data 40 minutes old is 2,400,000 ms, which
                        // is past 1,800,000.
                        this.loadWeatherData();
                    }
                    // The stale entity is still shown immediately; the network result arrives
                    // later through onSuccess and replaces it.
                    this.updateUI(entity);
                } else {
                    this.loadWeatherData();
                }
            }
        }
    }

    /**
     * The ad page fills two banner slots and scrolls to the top; the weather page fills only the
     * bottom banner.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showBanner(nativeHomePage, AdConfig.pageBanner);
            AdHelper.showBanner(adsTwo, AdConfig.bannerAd);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            AdHelper.showBanner(adViewBottom, AdConfig.bannerAd);
        }
    }

    /**
     * Does nothing before bindViews has bound rateButton, and in that case the flag is not stored
     * either.
     */
    public void setRateHidden(boolean hideRate) {
        if (rateButton != null) {
            rateHidden = hideRate;
            if (hideRate) {
                rateButton.setVisibility(View.GONE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns silently when there is no context or no coordinates to ask for. Otherwise it uses
     * stored data if it is under 15 minutes old (900,000 ms) and goes to the network if not.
     */
    private void loadWeatherData() {
        if (getContext() == null){
            return;
        }
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();
        DebugLog.logd("\n" + "latitude, longitude: " + latitude + "," + longitude);
        try {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(getContext(), addressId);

            // Data updated 10 minutes ago (600,000 ms) is reused. It is passed to updateUI only
            // when nothing is shown yet, so a refresh with fresh data does not redraw the page.
            if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 900000) {
                DebugLog.logd("\n" + "Use data in DB - Data updated: "
                        + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (weatherEntity == null) {
                    updateUI(entity);
                }
                swipeRefresh.setRefreshing(false);
                activity.setDataLoaded(true);
            } else {
                if (UtilsLib.isNetworkConnect(getContext())) {

                    WeatherFormatter.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    // The request is asynchronous; the progress dialog shown above is dismissed in
                    // onSuccess or onError.
                    weatherLoader.requestWeather(latitude, longitude, 0L);
                } else {
                    // Offline with no fresh cache: the default background, a stopped spinner and a
                    // toast, with no request made.
                    activity.setBackgroundKey("DEFAULT_BACKGROUND");
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Turns the spinner on before loading and marks the activity's data as loaded straight away,
     * whatever the load then does.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        activity.setDataLoaded(true);
    }

    /**
     * Finds every view in the inflated layout, sets the starting visibilities, hides the radar
     * where it cannot run and wires the click listeners. It must run after inflation and before
     * anything touches the views.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        clickLocation = rootView.findViewById(R.id.ll_click_location);
        clickLocation.setOnClickListener(view -> onLocationClicked(view));
        nativeHomePage = rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottom = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);

        weatherLayout.setVisibility(View.VISIBLE);
        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler= rootView.findViewById(R.id.rvChartDaily);
        overlayText= rootView.findViewById(R.id.tv_overlay_web_radar);
        detailCurrently=rootView.findViewById(R.id.ll_detail_currently);
        detailWeather=rootView.findViewById(R.id.ll_detail_weather_detail);
        weatherLayout.setVisibility(View.VISIBLE);
        // The currently-details section starts hidden and the weather-details section starts
        // shown; after each update, updateUI decides both from whether their texts hold anything.
        detailCurrently.setVisibility(View.GONE);
        detailWeather.setVisibility(View.VISIBLE);
        currentlyDetailText = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert this.activity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windText = rootView.findViewById(R.id.tvWind);
        rainProbText=rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);

        moonPhaseText= rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon= rootView.findViewById(R.id.iv_moon_phases);

        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);

        TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        // A transparent WebView background lets the layout behind show through until the radar
        // page draws.
        radarWebView.setBackgroundColor(0);


        // The radar container is hidden below Lollipop or when WeatherFormatter reports the radar
        // disabled; updateRadarMap repeats the same test before it loads anything.
        if ("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps".startsWith("com.weather.forecast.hourlyweather") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || WeatherFormatter.isRadarDisabled()) {
            radarContainer.setVisibility(View.GONE);
        }

        moreHourButton.setOnClickListener(this);
        moreDayButton.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        overlayText.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);
        // At this point the address field is still the empty default and weatherEntity is null, so
        // the updateRadarMap inside resetScrolls only hides the radar progress bar.
        resetScrolls();
        // Pull-to-refresh is allowed only while the scroll view is at the top, so a downward swipe
        // in the middle of the page scrolls instead of reloading.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> toggleSwipeRefreshAtTop());
        shareButton.setOnClickListener(view -> onShareClicked(view));
        rateButton.setOnClickListener(view -> onRateClicked(view));
        // Applies the rate flag that onCreateView read before calling this method.
        setRateHidden(rateHidden);
    }

    private void onLocationClicked(View view) {
        activity.openMyLocation();
    }

    /**
     * A scroll position of 0 means the top of the page, and only there is pull-to-refresh enabled.
     */
    private void toggleSwipeRefreshAtTop() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClicked(View view) {
        AppLinks.shareApp(getActivity());
    }

    private void onRateClicked(View view) {
        AppLinks.openAppListing(getContext());
    }

    /**
     * A 12-hour clock gets 16 dp side margins on the hourly chart and a 24-hour clock gets 7 dp,
     * matching the item widths that setupHourlyAdapter chooses.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTwelveHourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    /**
     * Handles loader results. For weather requests it parses, stamps, shows and stores the entity,
     * restarts the ongoing notification when it applies, refreshes the widgets and starts the
     * radar if nothing has started it yet.
     */
    @Override
    public void onSuccess(RequestType requestType, String json, String tag) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherFormatter.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherLoader.setLoading(false);
            WeatherEntity entity = WeatherFormatter.parseWeather(json);
            // A null parse result skips the UI and storage, but the spinner still stops and the
            // activity is still marked loaded below.
            if (entity != null) {
                entity.setAddressFormatted(address.getFormatted_address());
                // This timestamp drives the 15-minute and 30-minute freshness tests in
                // loadWeatherData and updateAddress.
                entity.setUpdatedTime(System.currentTimeMillis());
                updateUI(entity);
                if (address != null) {
                    ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), entity);
                    if (WeatherFormatter.isOngoingNotificationEnabled(context)) {
                        // The current address always restarts the ongoing notification. Any other
                        // address restarts it only when the notify-first-address option is on and
                        // its name equals that of the first saved address.
                        if (address.isCurrentAddress) {
                            NotificationAlarms.startOngoingService(context);
                        } else {
                            List<Address> addressList = ApplicationModules.getAddressList(context);
                            if (WeatherFormatter.isNotifyFirstAddress(context)
                                    && !WeatherFormatter.isNullOrEmpty(addressList)
                                    && address.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                                NotificationAlarms.startOngoingService(context);
                            }
                        }
                    }
                }
                WeatherFormatter.refreshWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            activity.setDataLoaded(true);
            // This runs only when neither radar flag is set; updateUI above has already called
            // updateRadarMap once.
            if (!radarPageLoaded && !radarPageLoading) {
                updateRadarMap();
            }
        }
        super.onSuccess(requestType, json, tag);
    }

    /**
     * Does nothing before bindViews has run. The scrolls are posted so that they run after layout,
     * when fullScroll has a measured content height.
     */
    public void resetScrolls() {
        if (weatherScroll != null) {
            weatherScroll.post(() -> scrollWeatherToTop());
            adsScroll.post(() -> scrollAdsToTop());
            updateRadarMap();
        }
    }

    private void scrollWeatherToTop() {
        weatherScroll.fullScroll(View.FOCUS_UP);
    }

    private void scrollAdsToTop() {
        adsScroll.fullScroll(View.FOCUS_UP);
    }

    @SuppressLint({"DefaultLocale"})
    private void updateUI(WeatherEntity data) {
        if (data == null) {
            return;
        }
        DebugLog.logd("updateUI");
        weatherEntity = data;
        try {
            // The entity's offset is in hours as a string; for example, "2" gives 7,200,000 ms. If
            // it cannot be parsed, the previous timeOffset is kept.
            timeOffset = (int) (Float.parseFloat(data.getOffset()) * 60.0f * 60.0f * 1000.0f);
        } catch (NumberFormatException ignore) {
        }
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(data, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // Only while daylight saving is active is the offset replaced, by the raw offset plus the
        // DST savings of the device zone or of the entity's zone. For example, raw +1 h plus 1 h
        // of savings gives 7,200,000. Outside DST the parsed entity offset stays.
        if (address.isCurrentAddress) {
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }
            }
        } else {
            // TimeZone.getTimeZone returns GMT for an id it does not know, which has no daylight
            // time, so the parsed offset is then kept.
            TimeZone timeZone = TimeZone.getTimeZone(data.getTimezone());
            int timeZoneOffset = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += timeZone.getDSTSavings();
                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }
            }
        }
        currently = data.getCurrently();
        timeZone = data.getTimezone();
        int iconId = WeatherFormatter.getWeatherIcon(currently.getIcon());
        // A summary containing "Humid" swaps in the humidity drawable, and that same icon is later
        // used for precipIcon as well.
        if (currently.getSummary().contains("Humid")) {
            iconId = R.drawable.humidity;
        }
        //Set Date and time
        this.dateText.setText(DateFormatter.formatDayAndDate(this.getContext(), this.timeOffset));
        // This text is overwritten a few lines below by updateCurrentTime, which shows the current
        // clock time instead.
        this.hourText.setText(DateFormatter.formatDateLocalized(this.getContext(), currently.getTime() * 1000L, this.timeOffset, "HH:mm"));
        this.summaryText.setText(WeatherFormatter.getSummaryText(currently.getSummary(), getContext()));
        //Set data for Hourly and Daily
        hourlyData = data.getHourly().getData();
        dailyData = data.getDaily().getData();
        // An empty daily list makes get(0) throw here, and nothing in updateUI catches it.
        this.today = dailyData.get(0);
        if (!this.isTwelveHourFormat()) {
            this.sunriseText.setText(DateFormatter.formatDateLocalized(this.getContext(), (data.getDaily().getData().get(0)).getSunriseTime() * 1000L, this.timeOffset, "HH:mm"));
            this.sunsetText.setText(DateFormatter.formatDateLocalized(this.getContext(), (data.getDaily().getData().get(0)).getSunsetTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            // In 12-hour mode every dot is removed from the formatted time, so a marker written as
            // "a.m." shows as "am".
            this.sunriseText.setText(DateFormatter.formatDateLocalized(this.getContext(), (data.getDaily().getData().get(0)).getSunriseTime() * 1000L, this.timeOffset, "hh:mm a").replaceAll("\\.", ""));
            this.sunsetText.setText(DateFormatter.formatDateLocalized(this.getContext(), (data.getDaily().getData().get(0)).getSunsetTime() * 1000L, this.timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        updateCurrentTime();

        if (this.isFahrenheit()) {
            this.temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
            this.minTempText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
            this.maxTempText.setText(String.format("%d", Math.round(today.getTemperatureMax())));
            this.temperatureUnitText.setText("F");
        } else {
            // Celsius values from 1 to 9 get a leading zero; for example, 4.6 °C rounds to 5 and
            // shows "05". Zero and negative values are not padded, so -3 shows "-3".
            if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                this.temperatureText.setText(String.format("0%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
            } else {
                this.temperatureText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
            }

            this.minTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
            this.maxTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
            this.temperatureUnitText.setText("C");
        }
        this.weatherIcon.setImageResource(iconId);
        // Fractions become whole percentages; for example, 0.734 shows "73%".
        this.cloudCoverText.setText(String.format("%d%%", Math.round(currently.getCloudCover() * 100.0)));
        this.humidityText.setText(String.format("%d%%", Math.round(currently.getHumidity() * 100.0)));
        // The moon phase is a string parsed as a double; text that is not numeric throws
        // NumberFormatException, which is not caught here.
        this.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase()), getContext()));
        this.moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase())));

        // The cast truncates, so an index of 6.8 shows "6" followed by its description in
        // brackets.
        int uvIndex = (int) currently.getUvIndex();
        String uvString = WeatherFormatter.formatUvIndex(getContext(), currently.getUvIndex());
        this.uvIndexText.setText(uvIndex + " (" + uvString + ")");

        // Builds "(type) N%" from the probability fraction: "0.5" gives 50, while a null value or
        // one that cannot be parsed gives 0.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(").append(WeatherFormatter.getPrecipTypeText(getContext() ,currently.getPrecipType())).append(")");
        try{
            stringBuilder.append(" ").append((int) ((Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())) * 100)) ;
        }catch (NumberFormatException ignore){
            stringBuilder.append(" ").append("0");
        }
        stringBuilder.append("%");
        chanceOfRainText.setText(stringBuilder.toString().trim());
        rainProbText.setText(stringBuilder.toString().trim());

        // Up to six decimal places with no trailing zeros; for example, 0.0125 shows "0.0125" and
        // 0 shows "0".
        DecimalFormat df = new DecimalFormat("#0.######");
        if (this.isFahrenheit()) {
            dewPointText.setText(String.format("%d", Math.round(currently.getDewPoint())));
            feelsLikeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
            feelsLikeText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
        }
        updateWindSpeed();

        windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));
        // The precipitation unit preference defaults to mm. The mm branch converts the intensity
        // with inchToMm, and the other branch shows the raw value with the inch unit.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(WeatherFormatter.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(String
                    .format("%s %s", String.valueOf(df.format(currently.getPrecipIntensity()))
                            , getContext().getString(R.string.unit_in)));
        }

        pressureText.setText(WeatherFormatter.getPressureText(getContext(), currently.getPressure()));

        // Both adapters are rebuilt on every update; the hourly setup also starts the line chart,
        // and the daily setup also builds the bar chart.
        setupHourlyAdapter();
        setupDailyAdapter();
        precipIcon.setImageResource(iconId);
        activity.setBackgroundKey(currently.getIcon());
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> toggleSwipeRefreshAtTopAfterUpdate());
        updateRadarMap();
        // The section checks are posted so they run after the texts set above, reading what each
        // view now holds.
        summaryText.post(() -> updateCurrentlyVisibility());
        hideDetailWeatherAndCheck();
    }

    private void toggleSwipeRefreshAtTopAfterUpdate() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Shows the currently-details section when any of its three texts is non-empty, and hides it
     * otherwise.
     */
    private void updateCurrentlyVisibility() {
        if (WeatherFormatter.hasText(summaryText) || WeatherFormatter.hasText(windText)||WeatherFormatter.hasText(rainProbText)) {
            detailCurrently.setVisibility(View.VISIBLE);
        } else {
            detailCurrently.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the weather-details section, then posts a check that shows it again if any detail text
     * is set. A new Handler created here posts to the thread that calls it, which is the main
     * thread when called from updateUI.
     */
    private void hideDetailWeatherAndCheck() {
        detailWeather.setVisibility(View.GONE);
        new Handler().post(() -> updateDetailWeatherVisibility());
    }

    /**
     * Only ever shows the section; hiding is left to hideDetailWeatherAndCheck.
     */
    private void updateDetailWeatherVisibility() {
        if (WeatherFormatter.hasText(humidityText) || WeatherFormatter.hasText(chanceOfRainText)||
                WeatherFormatter.hasText(moonPhaseText)|| WeatherFormatter.hasText(precipitationText)||
                WeatherFormatter.hasText(feelsLikeText)|| WeatherFormatter.hasText(sunriseText)||
                WeatherFormatter.hasText(dewPointText)|| WeatherFormatter.hasText(cloudCoverText)||
                WeatherFormatter.hasText(uvIndexText)|| WeatherFormatter.hasText(pressureText)||
                WeatherFormatter.hasText(sunsetText)) {
            detailWeather.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the formatted wind speed into rainProbText, replacing the rain text set earlier in
     * updateUI. It is also called again when the wind unit changes.
     */
    private void updateWindSpeed() {
        if(currently == null ) return;
        rainProbText.setText(WeatherFormatter.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }

    /**
     * Decides what the radar WebView does. A loaded page is shown and resumed, a page that is
     * still loading stays hidden, and with neither state a load is scheduled 2 seconds later if
     * there is a network and weather data.
     */
    public void updateRadarMap() {
        if (WeatherFormatter.isRadarDisabled()) {
            return;
        }
        if ("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps".startsWith("com.weather.forecast.hourlyweather") || address.isAdView() || WeatherFormatter.isRadarDisabled() ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Neither flag changes until onPageStarted runs. Each call made before that, from
        // resetScrolls, updateUI or onSuccess, posts its own delayed load.
        if (radarPageLoaded || radarPageLoading) {
            if (radarPageLoaded) {
                radarWebView.setVisibility(View.VISIBLE);
                radarWebView.onResume();
            } else {
                radarWebView.setVisibility(View.GONE);
            }
        } else {
            if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
                new Handler().postDelayed(() -> loadRadarPage(), 2000);
            } else {
                // With no network or no entity nothing is scheduled; a later updateUI or onResume
                // tries again.
                radarProgress.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void loadRadarPage() {
        try {
            // stopped is set in onDestroyView() and cleared in onResume(). It stops a delayed load from running after
            // onDestroyView() has destroyed the WebView.
            if (stopped) {
                return;
            }
            // The entity holds the coordinates as strings; a value that cannot be parsed throws
            // and is caught below, so no page loads.
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);
            radarWebView.loadUrl("https://radar.example/en/radar-mobile?lat="
                    + latitude
                    + "&lng="
                    + longitude);

            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    onRadarError();
                    return super.onJsTimeout();
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if(radarProgress!=null) radarProgress.setVisibility(View.VISIBLE);
                    radarPageLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    radarPageLoaded = true;
                    radarPageLoading = false;
                    if(radarProgress!=null)radarProgress.setVisibility(View.GONE);
                    if(radarWebView!=null)  radarWebView.setVisibility(View.VISIBLE);
                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null) {
                        radarWebView.setVisibility(View.GONE);
                    }
                    // The overlay is applied 2.5 seconds after the page finishes, and again 1
                    // second after that.
                    new Handler().postDelayed(() -> applyOverlayThenUnit(),2500);
                }

                private void applyOverlayThenUnit() {
                    WeatherOverlayTypes.applyOverlay(context,radarWebView,WeatherOverlayTypes.defaultOverlay);
                    new Handler().postDelayed(() -> applyUnitOverlay(),1000);
                }

                private void applyUnitOverlay() {
                    WeatherOverlayTypes.applyOverlay(context,radarWebView,WeatherOverlayTypes.defaultOverlay);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    onRadarError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    onRadarError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            radarWebView.onResume();
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the WebView and the progress bar and clears both flags, so the next updateRadarMap
     * schedules a fresh load.
     */
    private void onRadarError() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            radarPageLoading = false;
            radarPageLoaded = false;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Ad pages have no radar, so they skip this. Otherwise it clears both flags, then stops and
     * destroys the WebView, which cannot be used again after destroy.
     */
    private void destroyRadar() {
        try {
            if (address.isAdView()) {
                return;
            }
            DebugLog.loge("\n" + "address: " + address.getFormatted_address());
            radarPageLoaded = false;
            radarPageLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the radarRunnable callbacks on this handler; the delayed loads that
     * updateRadarMap posts on their own handlers are not removed, and the stopped flag covers
     * those.
     */
    private void cancelRadarRefresh() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarRunnable);
    }

    /**
     * Shows the static radar image and hides the progress bar. If a page is still loading without
     * having finished, it clears the loading flag and destroys the WebView through clearWebView.
     */
    private Runnable radarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fakeRadarImage.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
                if (!radarPageLoaded && radarPageLoading && radarWebView != null) {
                    radarPageLoading = false;
                    clearWebView(radarWebView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the WebView unless the radar is disabled; onDestroyView may already have destroyed it
     * by this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (WeatherFormatter.isRadarDisabled()) {
            return;
        }
        clearWebView(radarWebView);
    }

    /**
     * Blanks the page, stops loading, clears history, child views and cache, then destroys the
     * WebView; any later call on it is on a destroyed view.
     */
    private void clearWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Builds one bar item per forecast day in the current unit. max and min are taken over the
     * daily highs only, starting from the first day's high, and the span plus 2 becomes each
     * item's progressMax. For example, highs and lows of 80/60, 85/65 and 78/58 give max 85, min
     * 78 and progressMax 9.
     */
    public void updateDailyBarChart(){
        if (weatherEntity==null || weatherEntity.getDaily()==null || weatherEntity.getDaily().getData().isEmpty()){
            return;
        }
        ArrayList<BarChartItem> barChartItems = new ArrayList<>();
        int max = 0;
        int min = 0;
        int count=0;
        int maxDifferent=0;
        for (DataDay data : weatherEntity.getDaily().getData()){
            double tmax = data.getTemperatureMax();
            double tmin = data.getTemperatureMin();
            if (!isFahrenheit()) {
                tmax = WeatherFormatter.toCelsius(tmax);
                tmin = WeatherFormatter.toCelsius(tmin);
            }
            long dayMax = Math.round(tmax);
            long dayMin = Math.round(tmin);
            if (count==0){
                max = (int) dayMax;
                min = (int) dayMax;
            }
            count++;
            // The per-day span between high and low; for example, 80 and 60 give 20.
            int different = (int) Math.abs(dayMax - dayMin);
            if (maxDifferent<different){
                maxDifferent = different;
            }
            if (max < dayMax ){
                max = (int) dayMax;
            }
            if (min > dayMax){
                min = (int) dayMax;
            }
            barChartItems.add(new BarChartItem(different, (int) dayMin, (int) dayMax));
        }
        int progressMax = Math.abs(max - min) + 2;
        for (int i=0;i < barChartItems.size();i++){
            barChartItems.get(i).progressMax = progressMax;
            barChartItems.get(i).min = min;
            barChartItems.get(i).max = max;
        }
        setDailyBarItems(barChartItems);
    }

    /**
     * Installs a horizontal adapter over the given items. On Android N and later the minimum width
     * is 56 dp per day in dailyData, so 7 days give 392 dp.
     */
    public void setDailyBarItems(ArrayList<BarChartItem> barChartItems) {
        BarChartAdapter barAdapter = new BarChartAdapter(getContext(), barChartItems);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(llm);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(barAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            dailyChartRecycler.setMinimumWidth(dailyData.size() *UtilsLib.convertDPtoPixel(getContext(),56));
        }
    }

    /**
     * The temperature list is built on an io thread and the chart is drawn on the main thread.
     */
    public void loadHourlyChart(){
        hourlyTemperatureObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(hourlyTemperatureObserver());
    }

    /**
     * Works on a sorted copy, so the caller's order is kept. The axis runs from the lowest value
     * minus 5 to the highest plus 2; for example, 12 to 20 gives 7 to 22. An empty list leaves the
     * axis unchanged.
     */
    private void setAxisRange(ArrayList<Integer> data, YAxis axis) {
        ArrayList<Integer> sorted = new ArrayList<>(data);
        Collections.sort(sorted);
        if (sorted.isEmpty()){
            return;
        }
        float max = sorted.get(sorted.size()-1) + 2;
        float min = sorted.get(0) - 5;
        axis.setAxisMaximum(max);
        axis.setAxisMinimum(min);
    }

    /**
     * Returns without drawing when the chart is missing or the list is empty. It turns off every
     * touch, zoom and drag, and hides the legend and the x axis.
     */
    public void setupHourlyChart(ArrayList<Integer> data) {
        if (hourlyChart == null || data.isEmpty()){
            return;
        }
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        updateHourlyChartData(data);
        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(0);
        hourlyChart.getXAxis().setEnabled(false);

    }

    /**
     * Values are plotted against their index. An existing first data set gets the new values and
     * the chart is notified; otherwise a filled red line set with white value labels is created.
     */
    public void updateHourlyChartData(ArrayList<Integer> data) {
        YAxis yAxisLeft = hourlyChart.getAxisLeft();
        setAxisRange(data, yAxisLeft);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Entry entry = new Entry(i, data.get(i), null);
            entries.add(entry);
        }
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#e6424d"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new ChartValueFormatter(getContext()));
            // Gradient fills need API 18 or later; older devices get a plain white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            hourlyChart.setData(lineData);
        }
        hourlyChart.invalidate();
    }

    /**
     * Observable.create defers fetchHourlyTemperatures until subscription, so the list is read on
     * the scheduler chosen in loadHourlyChart.
     */
    public Observable<ArrayList<Integer>> hourlyTemperatureObservable(){
        return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) emitter -> fetchHourlyTemperatures(emitter));
    }

    /**
     * Rounds each hourly temperature to an int, converting it to Celsius when that unit is set. It
     * emits the list even when empty, and setupHourlyChart then ignores it. An exception thrown
     * here reaches the observer's onError, which does nothing.
     */
    private void fetchHourlyTemperatures(ObservableEmitter emitter) {
        ArrayList<Integer> data = new ArrayList<>();
        if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
            for (DataHour dataHour : weatherEntity.getHourly().getData()) {
                int temperature = (int) Math.round(dataHour.getTemperature());
                if (!isFahrenheit()) {
                    temperature = (int) Math.round(WeatherFormatter.toCelsius(dataHour.getTemperature()));
                }
                data.add(temperature);
            }
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(data);
            emitter.onComplete();
        }
    }

    /**
     * A raw Observer whose onNext casts the emitted object back to the integer list and draws the
     * chart with it.
     */
    public io.reactivex.Observer<ArrayList<Integer>> hourlyTemperatureObserver(){
        return new io.reactivex.Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                updateHourlyChart((ArrayList<Integer>) o);
            }

            public void updateHourlyChart(ArrayList<Integer> data){
                setupHourlyChart(data);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Rebuilds the hourly adapter with the current offset, unit and clock format, then starts the
     * line chart. On Android N and later the minimum width is the item count times chartItemDp in
     * 12-hour mode, or times 50 dp in 24-hour mode; for example, 24 items × 65 dp = 1560 dp.
     * Exceptions are logged.
     */
    public void setupHourlyAdapter() {
        try {
            hourlyAdapter = new HourlyScrollAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), isTwelveHourFormat(), this, this);

            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(llm);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);

            loadHourlyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (isTwelveHourFormat()){
                    hourRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), chartItemDp));
                }else {
                    hourRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds the daily adapter and the bar chart, with 56 dp of minimum width per day on Android
     * N and later; exceptions are logged.
     */
    public void setupDailyAdapter() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timeZone, this);
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(llm);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            updateDailyBarChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                dayRecycler.setMinimumWidth(dailyData.size() *UtilsLib.convertDPtoPixel(getContext(),56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Reformats the temperatures from the cached currently and today objects, with the same
     * rounding and single-digit Celsius padding as updateUI. It then rebuilds both adapters and,
     * only when the radar page has loaded, switches the radar's temperature unit.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint())) + "");
            feelsLikeText.setText(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature())) + "");
            minTempText.setText(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");

            if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));

            } else {
                temperatureText.setText(Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "");
            }
        }
        setupHourlyAdapter();
        setupDailyAdapter();
        if (radarWebView!=null&&radarPageLoaded) WeatherOverlayTypes.applyUnit(context,radarWebView, WeatherOverlayTypes.OverlayType.TEMPERATURE.toString());
    }

    /**
     * Rewrites the wind text and, when the radar page has loaded, switches the radar's wind unit.
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
        if (radarWebView!=null&&radarPageLoaded) WeatherOverlayTypes.applyUnit(context,radarWebView, WeatherOverlayTypes.OverlayType.WIND.toString());
    }


    /**
     * A null timeZone means updateUI has not run, so there are no times to reformat yet. Otherwise
     * it reformats sunrise, sunset and the clock, and rebuilds the hourly adapter for the new item
     * width.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timeZone == null){
            return;
        }
        if (!isTwelveHourFormat()) {
            this.sunriseText.setText(DateFormatter.formatDateLocalized(this.getContext(), (weatherEntity.getDaily().getData().get(0)).getSunriseTime() * 1000L, this.timeOffset, "HH:mm"));
            this.sunsetText.setText(DateFormatter.formatDateLocalized(this.getContext(), (weatherEntity.getDaily().getData().get(0)).getSunsetTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            this.sunriseText.setText(DateFormatter.formatDateLocalized(this.getContext(), (weatherEntity.getDaily().getData().get(0)).getSunriseTime() * 1000L, this.timeOffset, "hh:mm a"));
            this.sunsetText.setText(DateFormatter.formatDateLocalized(this.getContext(), (weatherEntity.getDaily().getData().get(0)).getSunsetTime() * 1000L, this.timeOffset, "hh:mm a"));
        }
        updateCurrentTime();
        setupHourlyAdapter();
    }

    /**
     * Reformats the date line with the current offset.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        this.dateText.setText(DateFormatter.formatDayAndDate(this.getContext(), this.timeOffset));
    }

    /**
     * Repeats updateUI's precipitation formatting for the newly chosen unit.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(WeatherFormatter.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(String
                    .format("%s %s", String.valueOf(df.format(currently.getPrecipIntensity()))
                            , getContext().getString(R.string.unit_in)));
        }
    }

    /**
     * Rewrites the pressure text in the current unit from the cached currently object.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherFormatter.getPressureText(getContext(), currently.getPressure()));
    }

    /**
     * Stops the dialog and the spinner. For weather requests it marks the data as loaded and shows
     * the error text as a toast when it is non-empty; status -101 keeps the current background,
     * and every other status switches to the default one.
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String errorString) {
        WeatherFormatter.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            this.weatherLoader.setLoading(false);
            activity.setDataLoaded(true);
            if (statusCode != -101) {
                activity.setBackgroundKey("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);
            if (!errorString.isEmpty()) {
                showToast(errorString);
            }
        }
        super.onError(requestType, statusCode, errorString);
    }

    /**
     * A transport-level failure: default background and a stopped spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        activity.setBackgroundKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // Both radar views open the activity's radar screen. The "more" buttons open the day or
        // hour list with the shared data and offset, and the detail texts open dialogs from a
        // DetailsFragment created once and then reused.
        switch (view.getId()) {
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llMoreDay:
                // Both "more" buttons require hourly data to be present, including the one that
                // opens the daily list.
                if (hourlyData.size() != 0) {
                    activity.dailyFragment = new DailyForecastFragment();
                    Bundle dayArgs = new Bundle();
                    dayArgs.putSerializable("KEY_DAY", dailyData);
                    dayArgs.putString("KEY_TIMEZONE", timeZone);
                    dayArgs.putInt("KEY_OFFSET", timeOffset);
                    dayArgs.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.dailyFragment.setArguments(dayArgs);
                    // The drawer stays shut while the detail fragment is shown.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    activity.upcomingHoursFragment = new UpcomingHoursFragment();
                    Bundle hourArgs = new Bundle();
                    hourArgs.putSerializable("KEY_HOURLY", hourlyData);
                    hourArgs.putSerializable("KEY_DAY", dailyData);
                    hourArgs.putString("KEY_TIMEZONE", timeZone);
                    hourArgs.putInt("KEY_OFFSET", timeOffset);
                    hourArgs.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.upcomingHoursFragment.setArguments(hourArgs);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.upcomingHoursFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                if (detailsFragment == null)
                    detailsFragment = new DetailsFragment();
                detailsFragment.showCurrentlyDetails(getContext(), currently, timeOffset,today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailsFragment == null)
                    detailsFragment = new DetailsFragment();
                detailsFragment.showWeatherDetails(getContext(), weatherEntity, currently, timeOffset);
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }break;
            default:
                break;
        }
    }

    /**
     * Clears stopped, so delayed radar loads may run again, then shows or schedules the radar once
     * the views exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        if (radarWebView != null) {
            updateRadarMap();
        }
    }

    /**
     * stopped is set before the radar-disabled return, so no delayed load can run against this
     * view even when the radar is off.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopped = true;
        if (WeatherFormatter.isRadarDisabled()) {
            return;
        }
        cancelRadarRefresh();
        destroyRadar();
    }

    /**
     * The page is shown again in the pager: the radar map is shown again, or loaded.
     */
    public void resume() {
        // radarWebView is null until bindViews has run, and then nothing is done.
        if (radarWebView != null) {
            updateRadarMap();
        }
    }

    /**
     * The page has left the screen: the radar map pauses until resume.
     */
    public void pause() {
        cancelRadarRefresh();
        if (radarWebView != null) {
            radarWebView.onPause();
        }
    }

    /**
     * A tap on a day row or an hour row opens the same screens, with the same arguments, as the
     * "more" buttons in onClick.
     */
    @Override
    public void onItemClick(View view, boolean toast) {
        int id = view.getId();
        if (id == R.id.ll_day) {
            activity.dailyFragment = new DailyForecastFragment();
            Bundle args = new Bundle();
            args.putSerializable("KEY_DAY", dailyData);
            args.putString("KEY_TIMEZONE", timeZone);
            args.putInt("KEY_OFFSET", timeOffset);
            args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            activity.dailyFragment.setArguments(args);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.showFragment(activity.dailyFragment, true);
        } else if (id == R.id.ll_hour) {
            activity.upcomingHoursFragment = new UpcomingHoursFragment();
            Bundle args = new Bundle();
            args.putSerializable("KEY_HOURLY", hourlyData);
            args.putSerializable("KEY_DAY", dailyData);
            args.putString("KEY_TIMEZONE", timeZone);
            args.putInt("KEY_OFFSET", timeOffset);
            args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            activity.upcomingHoursFragment.setArguments(args);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.showFragment(activity.upcomingHoursFragment, true);
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isVisible) {
        int id = view.getId();
        if (id == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String address = this.address.getFormatted_address();
                    double latitude = this.address.getGeometry().getLocation().getLat();
                    double longitude = this.address.getGeometry().getLocation().getLng();
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    activity.hourlyFragment = HourlyForecastFragment.newInstance(address, timeZone, latitude, longitude, time);
                    activity.hourlyFragment.setDailyData(weatherEntity.getDaily().getData().get(position));
                    activity.hourlyFragment.setUseCurrentAddress(this.address.isCurrentAddress);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.hourlyFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current time shifted by timeOffset. A 24-hour clock clears the AM/PM text; a
     * 12-hour clock shows "hh:mm" and the marker separately. Failures are logged and the old text
     * is kept.
     */
    @Override
    public void updateCurrentTime() {
        try{
            if (!isTwelveHourFormat()) {
                hourText.setText(DateFormatter.formatCurrentDateLocalized(getContext(), timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatCurrentDateLocalized(getContext(), timeOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatCurrentDateLocalized(getContext(), timeOffset, "a"));
            }
        } catch (Exception e){
            DebugLog.loge(e);
        }
    }
}
