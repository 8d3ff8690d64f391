/*
 * Builds the two pages of a lock screen shown from a Service. Page 0 shows a clock, the date,
 * current conditions, an hourly strip and an unlock bar, and page 1 shows detailed current
 * conditions, sun and moon data, and hourly and daily lists. The constructor registers with the
 * three weather event buses and a once-a-minute broadcast, and turns the forecast's hour offset
 * into milliseconds for formatting forecast times. instantiateItem inflates each page and binds it
 * from the shared WeatherEntity, address and unit preferences, and updateData and setAddress later
 * rebind pages that already exist. Touch and click handlers report to ClickTracker and
 * ScreenEventListener, and the settings dialog writes the notification and lock-screen
 * preferences. release must be called when the owning service ends, so that the receiver and buses
 * are unregistered and the dialog is dismissed.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Pressure;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.customview.UnlockBar;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.DailyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.HourlyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.HourListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ScreenEventListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock.ClockTickListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.screen.ScreenStateListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves exactly two pages to a ViewPager. The page views and holders are kept in fields so they
 * can be rebound later without going through the pager.
 */
public class LockScreenPagerAdapter extends PagerAdapter
        implements HourListener, ClockTickListener, PageVisibilityListener, ScreenStateListener {


    /**
     * UTC offset of the forecast location in milliseconds, parsed in the constructor. It stays 0
     * when there is no weather or the offset cannot be parsed. It is passed to the hourly adapters
     * and to the sunrise and sunset formatting, never to the live clock.
     */
    private int timeOffset = 0;
    private NotificationPermission notificationChecker;
    private ClickTracker clickTracker;
    private LockPageListener pageListener;
    private ScreenEventListener screenListener;
    private WeatherEntity weather;
    private String address;
    /**
     * Holders and root views of the two pages. Each stays null until instantiateItem creates that
     * position, and updateData, setAddress and hideRateButton check for null to know whether a
     * page exists.
     */
    LockScreenHolder bannerHolder;
    LockScreenHolder homeHolder;
    View bannerView;
    View homeView;
    private Context context;
    private ViewPager pager;
    /**
     * timeView and ampmView point at the clock and AM/PM views of the page last bound by
     * bindClockPage, so the minute-tick receiver can update them without going through a holder.
     */
    private TextView timeView;
    private TextView ampmView;

    /**
     * Registered in the constructor for ACTION_TIME_TICK. The system sends this once a minute and
     * delivers it only to receivers registered in code. unregisterTimeTick removes it.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentTime();
        }
    };


    /**
     * weatherData may be null, in which case the pages bind only their listeners and no weather
     * values. The receiver is registered here, so every instance needs a matching release or
     * unregisterTimeTick on the same context.
     */
    public LockScreenPagerAdapter(
            Service context,
            WeatherEntity weatherData,
            String address,
            ClickTracker clickTracker,
            LockPageListener pageListener,
            ScreenEventListener screenListener,
            NotificationPermission notificationChecker,
            ViewPager pager) {
        this.context = context;
        this.weather = weatherData;
        this.clickTracker = clickTracker;
        this.pageListener = pageListener;
        this.screenListener = screenListener;
        this.address = address;
        CurrentWeatherEvents.register(this);
        HourlyWeatherEvents.register(this);
        DailyWeatherEvents.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = pager;
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Example: an offset text of "-5.5" gives -5.5 × 60 × 60 × 1000 = -19,800,000 ms. A
        // non-numeric text leaves timeOffset at 0.
        if (weatherData != null) {
            try {
                // Offset is given in hours; convert it to milliseconds
                timeOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // no offset
            }
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages: position 0 is the clock page and position 1 is the details page.
        // instantiateItem returns null for any other position.
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both layouts are inflated with no parent, which the SuppressLint above allows. Each view
        // is attached only by the addView call that follows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // The view is added to the container and also returned as the page key, which is
                // what isViewFromObject compares against.
                container.addView(bannerView, 0);
                bannerHolder = new LockScreenHolder();
                // The page at position 0 inflates the banner layout but is bound with
                // bindClockPage. Its holder therefore carries addressView, the clock and the
                // unlock bar, and setAddress relies on this pairing.
                bindClockPage(bannerView, bannerHolder);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeHolder = new LockScreenHolder();
                // With null weather the details page binds nothing, so this holder's fields stay
                // null.
                bindDetailsPage(homeView, homeHolder);
                return homeView;
            default:
                return null;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it means a second call, for example from release after a direct call, only prints a
     * stack trace.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the pages that are already instantiated again from the current weather.
     */
    public void updateData() {
        // Rebinding reads the same weather field set in the constructor. It also re-reads the unit
        // and time-format preferences and builds new list adapters, so a changed preference shows
        // up after this call.
        if (bannerView != null) {
            bindClockPage(bannerView, bannerHolder);
        }
        if (homeView != null) {
            bindDetailsPage(homeView, homeHolder);
        }
    }

    /**
     * Called by the owning service when it is destroyed.
     */
    public void release() {
        // Only bannerHolder's dialog is dismissed, because showSettingsDialog is reached only from
        // the settings button that bindClockPage binds, and position 0 uses bannerHolder.
        unregisterTimeTick();
        CurrentWeatherEvents.unregister(this);
        HourlyWeatherEvents.unregister(this);
        DailyWeatherEvents.unregister(this);
        if (bannerHolder != null && bannerHolder.settingsDialog != null) {
            bannerHolder.settingsDialog.dismiss();
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removing either page also unregisters the whole adapter from the three weather event
        // buses, the same calls that release makes.
        collection.removeView((View) view);
        CurrentWeatherEvents.unregister(this);
        HourlyWeatherEvents.unregister(this);
        DailyWeatherEvents.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough.
        return view == object;
    }

    @Override
    public void updateCurrentTime() {
        // This does nothing until bindClockPage has assigned both views. The time comes from the
        // device clock, and timeOffset is not applied.
        if (timeView != null && ampmView != null) {
            try {
                // Boolean.parseBoolean returns true only for the text "true" in any letter case,
                // so a missing or different preference value selects the 24-hour format.
                boolean FORMAT_TIME_12H = Boolean.parseBoolean(
                        PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
                if (!FORMAT_TIME_12H) {
                    String have_time_24 = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                    timeView.setText(have_time_24);
                    ampmView.setText("");
                } else {
                    // In 12-hour mode the hour and the AM/PM marker are formatted separately. For
                    // example, 14:05 shows "02:05" in timeView and the locale's PM marker in
                    // ampmView.
                    String have_time_12 = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String have_ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeView.setText(have_time_12);
                    ampmView.setText(have_ampm);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    public void setAddress(String address) {
        // The field is also read by later binds, so the new address is kept if a page is
        // recreated.
        this.address = address;
        try {
            DebugLog.loge(address);
            // bannerHolder belongs to the position-0 page bound by bindClockPage, which owns
            // addressView. homeHolder has nameView instead. Each view is looked up again if it was
            // never assigned.
            if (bannerHolder != null) {
                if (bannerHolder.addressView == null) {
                    bannerHolder.addressView = bannerView.findViewById(R.id.tv_address_lock);
                }
                // If the banner layout has no view with this id, setText throws. The catch below
                // only logs it, and the home page name is then left unchanged.
                bannerHolder.addressView.setText(address);
            }
            if (homeHolder != null) {
                if (homeHolder.nameView == null) {
                    homeHolder.nameView = homeView.findViewById(R.id.tv_name_lock);
                }
                homeHolder.nameView.setText(address);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * rateButton is assigned only when the details page was bound with weather. Otherwise the
     * resulting exception is logged and nothing changes.
     */
    public void hideRateButton() {
        try {
            if (homeHolder != null) {
                homeHolder.rateButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailsPage(View view, final LockScreenHolder holder) {
        int iconRes;
        // With no weather, nothing in the page is looked up or bound. Unlike bindClockPage,
        // exceptions here are not caught and propagate out of instantiateItem.
        if (weather != null) {
            // A summary containing "Humid" replaces the icon mapped from the icon code. The chosen
            // icon is used for both the precipitation image and the main weather image.
            iconRes = WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon());
            if (weather.getCurrently().getSummary().contains("Humid")) {
                iconRes = R.drawable.humidity;
            }
            boolean FAHRENHEIT_TEMPERATURE = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean FORMAT_TIME_12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.adsBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
            holder.nativeAdTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            holder.nativeAdBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            holder.detailsTemperatureView = view.findViewById(R.id.tv_temperature_lock_details);
            holder.detailsTemperatureUnitView = view.findViewById(R.id.tv_type_temperature_details);
            holder.detailsTemperatureMaxView = view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.detailsTemperatureMinView = view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDirectionView = view.findViewById(R.id.tv_wind_details);
            holder.detailsWindSpeedView = view.findViewById(R.id.tv_wind_speed_details);
            holder.detailsSummaryView = view.findViewById(R.id.tv_summary_details);
            holder.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            holder.dailyList = view.findViewById(R.id.rv_day_lock_details);
            holder.detailsHourlyList = view.findViewById(R.id.rv_hour_lock_details);
            holder.nameView = view.findViewById(R.id.tv_name_lock);
            holder.humidityView = view.findViewById(R.id.tvHumidity);
            holder.precipitationView = view.findViewById(R.id.tvPrecipitation);
            holder.feelsLikeView = view.findViewById(R.id.tvWillHome);
            holder.sunriseView = view.findViewById(R.id.tvSunrise);
            holder.dewPointView = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverView = view.findViewById(R.id.tvCloudCover);
            holder.pressureView = view.findViewById(R.id.tvPressure);
            holder.sunsetView = view.findViewById(R.id.tvSunset);
            holder.chanceOfRainView = view.findViewById(R.id.tv_chance_of_rain);
            holder.uvIndexView = view.findViewById(R.id.tv_uv_index);
            holder.moonPhaseView = view.findViewById(R.id.tv_moon_phases);
            holder.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
            holder.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            holder.shareButton = view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = view.findViewById(R.id.iv_rate_details_lock);


            // The rate button is hidden when there is no network connection. No code here ever
            // makes it visible again.
            if (!UtilsLib.isNetworkConnect(context)) {
                holder.rateButton.setVisibility(View.GONE);
            }

            // Index 0 of the daily list is treated as today. An empty daily list throws here.
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dataDays = weather.getDaily().getData();
            ArrayList<DataHour> hourList = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();
            holder.nameView.setText(address);
            holder.nameView.setSelected(true);
            // The share and rate clicks both go to ClickTracker with the flag true, and the
            // tracker receives the clicked view to tell them apart.
            holder.shareButton.setOnClickListener(this::onShareClick);
            holder.rateButton.setOnClickListener(this::onRateClick);


            // Fractions are scaled to whole percents. A cloud cover of 0.37 becomes
            // Math.round(37.0) = 37 and shows as "37 %". Humidity below uses the same rule.
            holder.cloudCoverView.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            holder.precipTypeIcon.setImageResource(iconRes);
            holder.weatherIcon.setImageResource(iconRes);
            holder.humidityView.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            holder.detailsSummaryView.setText(WeatherFormatter.getSummaryText(
                    currently.getSummary(), context));
            holder.windDirectionView.setText(WeatherFormatter.getWindDirection(
                    currently.getWindBearing(), context));
            holder.uvIndexView.setText(WeatherFormatter.formatUvIndex(
                    context, currently.getUvIndex()));

            // The moon phase is stored as text and parsed to a double twice, once for the name and
            // once for the icon. A non-numeric value throws NumberFormatException out of this
            // method.
            holder.moonPhaseView.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            holder.moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // Builds text such as "(T) 50%", where T is the precipitation type text. A probability
            // of "0.5" gives (int) (0.5 × 100) = 50, a null probability counts as "0", and an
            // unparseable one appends " 0". trim removes only the outer spaces.
            StringBuilder precipitation = new StringBuilder();

            precipitation.append("(");
            precipitation.append(WeatherFormatter.getPrecipTypeText(context,
                    currently.getPrecipType()));
            precipitation.append(")");
            try {
                precipitation.append(" ");
                precipitation.append((int) (Float.parseFloat((currently.getPrecipProbability() == null ?
                        "0" : currently.getPrecipProbability())) * 100));
            } catch (NumberFormatException ex) {
                precipitation.append(" 0");
            }
            precipitation.append("%");
            holder.chanceOfRainView.setText(precipitation.toString().trim());



            // Sunrise and sunset are given in seconds, so they are scaled to milliseconds and
            // shifted by timeOffset to the forecast location. The 12-hour pattern adds the AM/PM
            // marker.
            if (!FORMAT_TIME_12H) {
                holder.sunriseView.setText(DateFormatter.formatDate(
                        weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                holder.sunsetView.setText(DateFormatter.formatDate(
                        weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                holder.sunriseView.setText(DateFormatter.formatDate(
                        weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                holder.sunsetView.setText(DateFormatter.formatDate(
                        weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            // The stored pressure unit defaults to mbar. mmHg and inHg are converted from the
            // stored value, while hPa and mbar show the same rounded number with different labels.
            // Any unrecognised stored value falls through to the mbar branch.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                holder.pressureView.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                holder.pressureView.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure())))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                holder.pressureView.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                holder.pressureView.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }

            // The pattern gives up to six decimals, no trailing zeros and at least one integer
            // digit: 0.5 shows "0.5", 0 shows "0", and 1.2345678 shows "1.234568".
            DecimalFormat df = new DecimalFormat("#0.######");
            holder.detailsWindSpeedView.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));

            // The default unit is mm, which goes through inchToMm. Any other stored value shows
            // the raw intensity with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                holder.precipitationView.setText(String.valueOf(df.format(WeatherFormatter.inchToMm(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));
            } else {
                holder.precipitationView.setText(String.format("%s %s", String.valueOf(df.format(currently.getPrecipIntensity())),
                        context.getString(R.string.unit_in)));
            }
            // The Fahrenheit branch rounds the stored values directly, while the Celsius branch
            // passes each one through toCelsius first, so stored temperatures are handled as
            // Fahrenheit.
            if (FAHRENHEIT_TEMPERATURE) {

                holder.feelsLikeView.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                holder.detailsTemperatureUnitView.setText("f");
                holder.detailsTemperatureView.setText(String.format("%d", Math.round(currently.getTemperature())));
                holder.detailsTemperatureMinView.setText(String.format("%d", Math.round(today.getTemperatureMin())));
                holder.detailsTemperatureMaxView.setText(String.format("%d", Math.round(today.getTemperatureMax())));
                holder.dewPointView.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                holder.feelsLikeView.setText(String.format("%d", Math.round(
                        WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
                holder.detailsTemperatureUnitView.setText("c");
                boolean padWithZero = false;
                // Rounded Celsius values from 1 to 9 get a leading zero, for example 5 becomes
                // "05". Zero, negative values and values of 10 or more are shown as they are.
                // Fahrenheit is never padded. bindClockPage applies the same rule, so keep the two
                // in sync.
                if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10))
                    padWithZero = true;
                padWithZero = padWithZero & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0);
                if (padWithZero)
                    holder.detailsTemperatureView.setText(String.format("0%d", Math.round(
                            WeatherFormatter.toCelsius(currently.getTemperature()))));
                else
                    holder.detailsTemperatureView.setText(String.format("%d", Math.round(
                            WeatherFormatter.toCelsius(currently.getTemperature()))));
                holder.detailsTemperatureMinView.setText(String.format("%d", Math.round(
                        WeatherFormatter.toCelsius(today.getTemperatureMin()))));
                holder.detailsTemperatureMaxView.setText(String.format("%d", Math.round(
                        WeatherFormatter.toCelsius(today.getTemperatureMax()))));
                holder.dewPointView.setText(String.valueOf(Math.round(
                        WeatherFormatter.toCelsius(currently.getDewPoint()))));
            }

            // Each bind creates new adapters. The hourly adapter receives timeOffset, both
            // preference flags and this adapter as its last argument, and the daily adapter
            // receives the timezone string instead of the offset.
            HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context,
                    hourList, timeOffset, FAHRENHEIT_TEMPERATURE, FORMAT_TIME_12H, null, this);
            LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.detailsHourlyList.setLayoutManager(hourlyLayoutManager);
            holder.detailsHourlyList.setItemAnimator(new DefaultItemAnimator());
            holder.detailsHourlyList.setAdapter(hourlyForecastAdapter);
            hourlyForecastAdapter.notifyDataSetChanged();

            DailyTemperatureAdapter dailyTemperatureAdapter = new DailyTemperatureAdapter(context,
                    dataDays, timezone, FAHRENHEIT_TEMPERATURE, null, null);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            holder.dailyList.setLayoutManager(dailyLayoutManager);
            holder.dailyList.setItemAnimator(new DefaultItemAnimator());
            holder.dailyList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.dailyList.setMinimumHeight(600);
            }
            holder.dailyList.setAdapter(dailyTemperatureAdapter);
            dailyTemperatureAdapter.notifyDataSetChanged();

            // notify the listener while the hourly list is being touched
            holder.detailsHourlyList.setOnTouchListener((v, event) -> onDetailsHourTouch(holder, v, event));
        }
    }

    private void onShareClick(View view) {
        clickTracker.onItemClick(view, true);
    }

    private void onRateClick(View view) {
        clickTracker.onItemClick(view, true);
    }

    /**
     * First asks the screen listener to stop the pager from intercepting, then passes the event to
     * the list itself. It returns whether the list consumed the event, so the pager does not take
     * over a horizontal scroll.
     */
    private boolean onDetailsHourTouch(LockScreenHolder holder, View v, MotionEvent event) {
        if (screenListener != null) {
            screenListener.disallowPagerIntercept();
        }

        return holder.detailsHourlyList.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClockPage(View view, final LockScreenHolder holder) {
        // Any exception in this method is only logged. Views after the failing step stay
        // unbound, and the holder fields may be null when setAddress or hideRateButton use them
        // later.
        try {
            boolean FAHRENHEIT_TEMPERATURE = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean FORMAT_TIME_12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.nativeAdLeftLayout = view.findViewById(R.id.ll_native_lock_left);
            holder.summaryView = view.findViewById(R.id.tv_summary_lock);
            holder.temperatureUnitView = view.findViewById(R.id.tv_type_temperate_lock);
            holder.clockView = view.findViewById(R.id.tv_time_hour_lock);
            holder.amPmView = view.findViewById(R.id.tv_type_time_lock_home);
            holder.dateView = view.findViewById(R.id.tv_time_day_lock);
            holder.temperatureView = view.findViewById(R.id.tv_temperature_lock);
            holder.temperatureMaxView = view.findViewById(R.id.tv_temperature_max_lock);
            holder.temperatureMinView = view.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedView = view.findViewById(R.id.tv_wind_speed);
            holder.thumbnailView = view.findViewById(R.id.iv_thumbnail_weather);
            holder.hourlyList = view.findViewById(R.id.rv_hour_weather);
            holder.settingsButton = view.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = view.findViewById(R.id.iv_camera_lock);
            holder.addressView = view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = view.findViewById(R.id.iv_unlock);
            // These fields are repointed on every bind, so the tick receiver always updates the
            // clock views of the most recently bound page.
            timeView = holder.clockView;
            ampmView = holder.amPmView;

            holder.unlockBar.reset();
            // Finishing the unlock gesture dismisses the screen through onUnlocked. A touch on the
            // bar only asks the screen listener to stop swipe interception.
            holder.unlockBar.setOnUnlockListener(this::onUnlocked);
            holder.unlockBar.setOnTouchListener(this::onUnlockBarTouch);
            holder.settingsButton.setOnClickListener((v) -> onSettingsClick(holder, v));
            holder.cameraButton.setOnClickListener(v -> onCameraClick(v));
            holder.hourlyList.setOnTouchListener((v, event) -> onHourTouch(holder, v, event));

            // The listeners above are set even with no weather. Only the values below depend on
            // it.
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                int iconRes = WeatherFormatter.getWeatherIcon(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    iconRes = R.drawable.humidity;
                }
                holder.unlockBar.setContentDescription("Gif");


                holder.addressView.setText(address);
                holder.dateView.setText(WeatherFormatter.formatDate(
                        context, System.currentTimeMillis()));

                holder.summaryView.setText(WeatherFormatter.getSummaryText(
                        currently.getSummary(), context));
                holder.thumbnailView.setImageResource(iconRes);

                //update time view immediately
                updateCurrentTime();

                holder.windSpeedView.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));

                if (FAHRENHEIT_TEMPERATURE) {
                    // Fahrenheit values are rounded and shown without zero padding.
                    holder.temperatureView.setText("" + Math.round(currently.getTemperature()));
                    holder.temperatureMinView.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    holder.temperatureMaxView.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    holder.temperatureUnitView.setText("f");
                } else {
                    holder.temperatureUnitView.setText("c");
                    boolean padWithZero = false;
                    // Same padding rule as bindDetailsPage: a rounded Celsius value of 1 to 9
                    // shows as "0" plus the digit.
                    if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10))
                        padWithZero = true;
                    padWithZero = padWithZero & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0);

                    if (padWithZero)
                        holder.temperatureView.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                    else
                        holder.temperatureView.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                    holder.temperatureMinView.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
                    holder.temperatureMaxView.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
                }

                // The clock page's hourly strip uses the same adapter type and arguments as the
                // details page's hourly list.
                ArrayList<DataHour> hourList = weather.getHourly().getData();
                HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context,
                        hourList, timeOffset, FAHRENHEIT_TEMPERATURE, FORMAT_TIME_12H, null, this);
                LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);
                holder.hourlyList.setLayoutManager(hourlyLayoutManager);
                holder.hourlyList.setItemAnimator(new DefaultItemAnimator());
                holder.hourlyList.setAdapter(hourlyForecastAdapter);
                hourlyForecastAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * The adapter takes no action on page visibility or screen state changes: onPageShown,
     * onPageHidden, onScreenOn and onScreenOff have empty bodies.
     */
    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onScreenOn() {


    }

    @Override
    public void onScreenOff() {


    }

    /**
     * Reached from the unlock bar and from the settings dialog when the lock-screen toggle is
     * turned off. It does nothing if there is no screen listener.
     */
    private void onUnlocked() {
        if (screenListener != null) {
            screenListener.dismiss();
        }
    }

    /**
     * Returns false so the unlock bar still receives and handles the touch itself after the
     * interception request.
     */
    private boolean onUnlockBarTouch(View v, MotionEvent event) {
        if (screenListener != null) {
            screenListener.disallowSwipeIntercept();
        }

        return false;
    }

    /**
     * The tap is reported to ClickTracker before the dialog opens.
     */
    private void onSettingsClick(LockScreenHolder holder, View v) {
        clickTracker.onItemClick(v, true);
        showSettingsDialog(holder, v);

    }

    private void onCameraClick(View v) {
        clickTracker.onItemClick(v, true);
    }

    /**
     * Same handling as onDetailsHourTouch, applied to the clock page's hourly list.
     */
    private boolean onHourTouch(LockScreenHolder holder, View v, MotionEvent event) {
        if (screenListener != null) {
            screenListener.disallowPagerIntercept();
        }

        return holder.hourlyList.onTouchEvent(event);
    }

    /**
     * The dialog is built once per holder and then reused. The toggle states are refreshed from
     * the preferences on every open.
     */
    private void showSettingsDialog(LockScreenHolder holder, final View v) {
        if (holder.settingsDialog == null) {

            holder.settingsDialog = new Dialog(context);
            Objects.requireNonNull(holder.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View dialog = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // requestFeature must run before setContentView, or Android throws an exception, so
            // this order is required.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The context is a Service rather than an Activity, so the dialog needs a system
            // window type: TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            holder.settingsDialog.setContentView(dialog);
            holder.settingsDialog.setCancelable(true);

            WeatherFormatter.setDialogSize(context, dialog, 90, WindowManager.LayoutParams.MATCH_PARENT);

        }
        final ToggleButton lockMenu = holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notifMenu = holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView done = holder.settingsDialog.findViewById(R.id.tvDoneLock);
        // The notification flag is stored as the text "true" or "false", while the lock-screen
        // flag is stored as a boolean, so the two are read with different PreferenceHelper calls.
        notifMenu.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockMenu.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When notifications are not enabled, the notification toggle is made non-clickable.
        if (notificationChecker.areNotificationsEnabled()) {
            notifMenu.setClickable(true);
        } else {
            notifMenu.setClickable(false);
        }


        // A new listener replaces the previous one on each open, capturing the current toggle
        // views.
        done.setOnClickListener(doneView -> onSettingsDone(holder, notifMenu, lockMenu, doneView));
        holder.settingsDialog.show();
    }

    /**
     * Records the click with the flag false, closes the dialog and sends the unlock broadcast
     * first, and then applies the two toggles.
     */
    private void onSettingsDone(LockScreenHolder holder, ToggleButton notifMenu, ToggleButton lockMenu,
                                View view) {
        clickTracker.onItemClick(view, false);
        holder.settingsDialog.dismiss();
        sendUnlockBroadcast();

        // With notifications enabled, the toggle either schedules or cancels the daily
        // notification jobs and saves the matching flag. Otherwise only a toast is shown and the
        // saved flag stays as it was.
        if (notificationChecker.areNotificationsEnabled()) {
            if (notifMenu.isChecked()) {
                NotificationAlarms.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationAlarms.cancelDailyNotificationJobs(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Turning the lock-screen toggle off saves false, stops ServiceLockScreen and dismisses
        // the screen. Leaving it on changes nothing, since no step here saves true.
        if (!lockMenu.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            onUnlocked();
        }
    }


    private void stopLockService() {
        // An explicit intent stops only ServiceLockScreen. stopService has no effect if that
        // service is not running.
        Intent stopService = new Intent(context, ServiceLockScreen.class);
        context.stopService(stopService);
    }

    private void sendUnlockBroadcast() {
        // Sends this action with no extras. Any receiver registered for the action reacts to it.
        Intent unlockIntent = new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock");
        context.sendBroadcast(unlockIntent);
    }

    public interface LockPageListener {
    }

    /**
     * Caches the view references of one page. bindClockPage fills the clock, date, plain
     * temperature, wind speed, address, thumbnail, hourlyList, settings, camera, unlock bar and
     * left ad fields. bindDetailsPage fills the details fields together with nameView, the share
     * and rate buttons, the icon, moon and list fields, and the top, bottom and banner ad layouts.
     * Fields that belong to the other page stay null.
     */
    private class LockScreenHolder {
        ImageView settingsButton, cameraButton, shareButton, weatherIcon, rateButton;
        TextView nameView, summaryView, clockView, amPmView, dateView, temperatureUnitView, temperatureView,
                temperatureMaxView, temperatureMinView, windSpeedView, addressView, detailsTemperatureView,
                detailsTemperatureUnitView, feelsLikeView, detailsTemperatureMaxView, detailsTemperatureMinView,
                detailsWindSpeedView, windDirectionView, humidityView, detailsSummaryView, precipitationView,
                sunriseView, dewPointView, cloudCoverView, pressureView, sunsetView, chanceOfRainView,
                moonPhaseView, uvIndexView;
        ImageView thumbnailView, precipTypeIcon;
        ImageView moonPhaseIcon;
        UnlockBar unlockBar;
        RecyclerView hourlyList, dailyList, detailsHourlyList;
        LinearLayout nativeAdLeftLayout, nativeAdTopLayout, nativeAdBottomLayout, adsBannerLayout;
        /**
         * Created on the first settings tap and kept for later opens. release dismisses the one on
         * bannerHolder.
         */
        private Dialog settingsDialog;
    }


}
