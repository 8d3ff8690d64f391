/*
 * Refreshes weather for one home-screen widget address named in the job's extras, and holds the
 * job thread in a loop until the work ends or two minutes pass. refreshWidget decides whether to
 * finish at once, reuse cached data, look up the current location, or fetch weather. Network
 * results come back in onSuccess: location responses are parsed on an io thread and fed back into
 * refreshWidget, and weather responses are parsed and saved on an io thread. Each path ends in
 * finishWidgetUpdate, which clears the volatile refreshing flag, removes the address from
 * WidgetStateStore and asks the widgets to redraw.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocationSettings;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.CurrentLocationFetcher;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherCallback {

    private Address address;
    private CurrentLocationFetcher currentLocationFetcher;
    private HourlyWeatherLoader hourlyWeatherLoader;
    private Context context;

    /**
     * Kept from the current job so the save and retry callbacks can update WidgetStateStore for
     * that address.
     */
    private String addressId = "";
    private Handler mHandler = new Handler();
    private volatile boolean refreshing = false;
    /**
     * Set when a job starts and used only for the two-minute timeout.
     */
    private long startTime = 0;

    public static void enqueueWidgetUpdate(Context context, Intent work) {
        // JobIntentService needs the same job id, here 114, on every enqueue for this class.
        enqueueWork(context, WidgetService.class, 114, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        currentLocationFetcher = new CurrentLocationFetcher(this);
        // Both helpers are built once per service instance and reused by every job it handles.
        hourlyWeatherLoader = new HourlyWeatherLoader(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // A job without extras, or without the refresh key, never sets refreshing and returns at
        // once.
        if (intent.getExtras() != null) {
            try {
                startTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);
                    // Only the id is checked here. A null address from the lookup is handled in
                    // refreshWidget, which finishes after 1.5 s.
                    if (addressId != null) {
                        refreshWidget(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Keep the work alive until the refresh finishes or times out
            while (refreshing) {
                long waitTime = System.currentTimeMillis() - startTime;
                // 2 * 60 * 1000 = 120000 ms. After that, finishWidgetUpdate clears the flag and
                // the loop ends on its next check.
                if (waitTime >= 2 * 60 * 1000) {
                    DebugLog.loge("TIME_OUT");
                    finishWidgetUpdate();
                }
            }
        }
    }

    private void finishWidgetUpdate() {
        try {
            // Inside the try because address can be null here, for example on the no-network path.
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            WidgetStateStore.removeWidgetAddress(ApplicationModules.getAddressId(address));
            WeatherFormatter.refreshWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWidget(Address address) {
        // Set first so that every early return still holds the job until a finish call or the
        // timeout.
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            // 3 * 500 = 1500 ms before finishing when there is no network or no address.
            mHandler.postDelayed(this::finishWidgetUpdate, 3 * 500);
            return;
        }

        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

        boolean isOldData = WeatherFormatter.isDataOutdated(context);

        // When WeatherFormatter reports the data as not outdated, the job finishes at once without
        // any network work.
        if (!isOldData) {
            finishWidgetUpdate();
            return;
        }

        // Update current location detailed
        if (LocationSettings.getInstance().hasLocationPermission(context) && WeatherFormatter.isCurrentLocationEnabled(context)) {
            try {
                // Only starts the location service, without waiting for it. The weather below
                // still uses the stored coordinates.
                context.startService(new Intent(context, LocationService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Current address without coordinates: look up the location first.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            // The result comes back as CURRENT_LOCATION_IP in onSuccess, then
            // refreshWidget runs again with the parsed address.
            mHandler.post(this::requestCurrentLocation);
        } else {
            // This branch reads geometry without a null check, relying on the earlier test to
            // catch only current addresses that lack it.
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));

            if (lat == 0 || lng == 0) {
                // This return leaves refreshing set, so only the two-minute timeout in
                // onHandleWork ends the job.
                return;
            }
            final long INTERVAL_TIME = 30 * 60 * 1000;

            if (weatherData != null) {
                // Data newer than 30 minutes (1800000 ms) is kept. For example, data 20 minutes
                // old finishes after 3 s without a request.
                if (System.currentTimeMillis() - weatherData.getUpdatedTime() < INTERVAL_TIME) {
                    mHandler.postDelayed(this::finishWidgetUpdate, 3 * 1000);
                    return;
                }
            }
            hourlyWeatherLoader.setAddressName(address.getFormatted_address());
            // The result comes back as WEATHER_REQUEST in onSuccess.
            mHandler.post(() -> fetchWeather(lat, lng));
        }
    }

    private void requestCurrentLocation() {
        currentLocationFetcher.fetch(context);
    }

    private void fetchWeather(double lat, double lng) {
        hourlyWeatherLoader.requestWeather(lat, lng, 0);
    }

    @SuppressLint("CheckResult")
    private void saveWeatherAsync(String weather) {
        // Parsing and saving run on an io thread, and the result is delivered on the main thread,
        // where the handler also posts.
        Observable.create(emitter -> saveWeatherEntity(weather, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        o -> onWeatherSaved(o),
                        e -> onWeatherSaveError(e)
                );
    }

    /**
     * Emits true when a parsed entity was saved under the current address id and false when
     * parsing gave null. The emitter's onError is used only for exceptions.
     */
    private void saveWeatherEntity(String weather, ObservableEmitter emitter) {
        try {
            WeatherEntity entity = WeatherFormatter.parseWeather(weather);
            if (entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), entity);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onWeatherSaved(Object result) {
        // A saved entity clears the widget's update time in WidgetStateStore, and a failed parse
        // marks it updated. Both cases finish after one second.
        if ((Boolean) result) {
            WidgetStateStore.clearUpdateTime(addressId);
        } else WidgetStateStore.markUpdated(addressId);
        mHandler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    private void onWeatherSaveError(Throwable e) {
        WidgetStateStore.markUpdated(addressId);
        mHandler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    @SuppressLint("CheckResult")
    private void parseLocationAsync(String res) {
        Observable.create(emitter -> parseLocation(res, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        o -> onLocationParsed(o),
                        e -> onLocationError(e)
                );
    }

    /**
     * Builds a current-location address from the IP lookup response and emits it. Only the outer
     * catch ends the stream with an error.
     */
    private void parseLocation(String res, ObservableEmitter emitter) {
        try {
            LocationNetwork locationNetwork = parseLocationNetwork(res);

            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                // A missing city gives an empty part before the comma. City "Paris" with country
                // "France" gives "Paris,France".
                address.setFormatted_address(String.format("%s,%s", locationNetwork.getCity() == null ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // The address is saved to preferences only when both its name and its geometry
                // were set.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // A failure here, such as a null parse result, leaves the address without
                // geometry, so onLocationParsed takes the scheduleRetry path.
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onLocationParsed(Object result) {
        Address address = (Address) result;
        if (address.getGeometry() == null) {
            scheduleRetry();
            return;
        }
        // Widgets are redrawn with the new location before weather is requested for it.
        WeatherFormatter.refreshWidgets(context);
        // Runs refreshWidget again with the parsed address. The address field is not replaced,
        // because this method uses a local variable of the same name.
        refreshWidget(address);
    }

    private void onLocationError(Throwable e) {
        scheduleRetry();
    }

    /**
     * Marks the address as updated in WidgetStateStore and finishes the job after one second. No
     * new request is sent from here.
     */
    private void scheduleRetry() {
        WidgetStateStore.markUpdated(addressId);
        mHandler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(RequestType type, String json, String tag) {
        // Responses that arrive after the job has finished or timed out are dropped.
        if (!refreshing) {
            return;
        }
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            saveWeatherAsync(json);
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            parseLocationAsync(json);
        }
    }

    /**
     * Returns null when the JSON cannot be parsed. Callers then hit the fallback in parseLocation.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        LocationNetwork locationNetwork = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            locationNetwork = gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    @Override
    public void onError(RequestType type, int error, String errorMessage) {
        // This logs the addressId field, not the errorMessage argument.
        DebugLog.loge("\nTAG: " + type + "\n" + "address_id: " + addressId);
        // Any request error ends the job through the same path as a failed location parse.
        scheduleRetry();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
