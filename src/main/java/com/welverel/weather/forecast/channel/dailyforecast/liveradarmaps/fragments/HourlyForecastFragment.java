/*
 * Shows the hour-by-hour forecast for one place and one day as a list. onCreate reads the
 * arguments built by newInstance. onCreateView inflates and binds the views, then loadWeatherData
 * tries the local store and falls back to a network request through the loader. Both paths end in
 * onWeatherLoaded, which derives the UTC offset, refills the shared hourlyItems list and builds a
 * new adapter; onSuccess also writes fresh results back to the store. The awaitingData flag and
 * the hourlyItems list together decide when the empty-state banner appears.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.WeatherDetailAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends WeatherFragment  {
	private View contentView, progressView;
	private TextView addressText, hourlyTimeText;
	private ImageView darkBackgroundView;
	private Toolbar toolbar;
	
	private String timeZone,addressName;
    private double latitude,longitude;
    private long time;
    /**
     * Starts at zero, so the header date drawn in bindViews before any data arrives is formatted
     * at UTC offset zero; onWeatherLoaded replaces it with the offset from the loaded data.
     */
    private int utcOffsetMillis = 0;
    /**
     * The same list instance is handed to each adapter, and updateHourlyItems clears and refills
     * it in place rather than replacing it.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
	private WeatherDetailAdapter hourlyAdapter;
	private ListView hourlyList;
	private LinearLayout bottomBannerLayout,bannerEmptyLayout;
	private HourlyWeatherLoader hourlyLoader;
	private DataDay dailyData;

	public void setUseCurrentAddress(boolean useCurrentAddress) {
		this.useCurrentAddress = useCurrentAddress;
	}

	public void setDailyData(DataDay dailyData) {
		this.dailyData = dailyData;
	}

	/**
	 * Read in both loadWeatherData and onSuccess, so set it before onCreateView if the store
	 * lookup and the later save should use the same key.
	 */
	private boolean useCurrentAddress = false;
	/**
	 * Stays true until stored data is found, a request succeeds, or onWeatherLoaded runs; while
	 * true, updateBannerVisibility never shows the empty-state banner.
	 */
	private boolean awaitingData = true;

	/**
	 * The bundle keys here must match the ones read in onCreate; time is in seconds, because every
	 * reader multiplies it by 1000.
	 */
	public static HourlyForecastFragment newInstance(String addressName,String timeZone, double latitude, double longitude ,long time) {
		Bundle args = new Bundle();
		DebugLog.loge("address_name: "+ addressName);
		args.putString("address_name", addressName);
		args.putString("timeZone", timeZone);
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putLong("time", time);
		HourlyForecastFragment fragment = new HourlyForecastFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without the address key the fields stay unset and no loader is created; onCreateView
		// then falls back to the superclass view instead of calling loadWeatherData, which needs
		// the loader.
		if (args != null && args.containsKey("address_name")) {
			addressName = args.getString("address_name");
			timeZone = args.getString("timeZone");
			latitude = args.getDouble("latitude");
			longitude = args.getDouble("longitude");
			time = args.getLong("time");

			hourlyLoader = new HourlyWeatherLoader(this);
			DebugLog.loge("address_name: "+ addressName);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (addressName != null) {
			contentView = inflater.inflate(
					R.layout.fragment_list_hourly, container, false);
			bindViews();
			loadWeatherData();
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		return contentView;
	}
	
	private void bindViews() {
		progressView = contentView.findViewById(R.id.progressBar);
		toolbar = contentView.findViewById(R.id.toolbar_hourly);
		addressText = contentView.findViewById(R.id.tv_address_name);
		hourlyTimeText = contentView.findViewById(R.id.tv_hourly_time);
		hourlyList = contentView.findViewById(R.id.lvHour);
		bottomBannerLayout = contentView.findViewById(R.id.ll_banner_bottom);
		bannerEmptyLayout = contentView.findViewById(R.id.ll_banner_empty);
		darkBackgroundView = contentView.findViewById(R.id.iv_dark_background);
		// Runs while awaitingData is still true, so at this point only the bottom banner can be
		// shown.
		updateBannerVisibility();
		progressView.setVisibility(View.VISIBLE);
		addressText.setText(addressName);
		// Converts seconds to milliseconds; utcOffsetMillis is still zero here, and the date
		// format comes from the saved setting.
		hourlyTimeText.setText(getContext().getString(R.string.title_hourly_weather)+" "+DateFormatter.formatDateLocalized(context,time * 1000,utcOffsetMillis,WeatherFormatter.getDateFormatSetting(getContext())));
		
		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Uses the fragment's own preference read; a missing value counts as false, so the dark
		// background is hidden.
		updateDarkBackground();

	}
	
	public void updateDarkBackground() {
		if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
			darkBackgroundView.setVisibility(View.GONE);
		} else {
			darkBackgroundView.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadWeatherData() {
		String addressKey = addressName;
		// The current location is cached under a fixed key
		if(useCurrentAddress){
			addressKey = "CURRENT_ADDRESS";
		}
		// Looks up by time plus key; a null result sends control to the network branch.
		WeatherEntity hourlyWeather = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, addressKey);
		if (hourlyWeather != null) {
			awaitingData = false;

			progressView.setVisibility(View.GONE);
			onWeatherLoaded(hourlyWeather);

		} else {
			// With no stored data and no network, the spinner is hidden but awaitingData stays
			// true, so no empty-state banner appears.
			if (!UtilsLib.isNetworkConnect(getContext())) {
				UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
				progressView.setVisibility(View.GONE);
			} else {
				// The answer arrives later in onSuccess or onError, which hide the spinner.
				hourlyLoader.requestWeather(latitude, longitude,time);
			}
		}
	}

	public void updateBannerVisibility() {
		AdHelper.showBanner(bottomBannerLayout,AdConfig.bannerAd);
		if (!awaitingData && hourlyItems.isEmpty()) {
			AdHelper.showBanner(bannerEmptyLayout, AdConfig.bannerAd);
		}
	}

	private void updateHourlyItems(List<DataHour> dataHourList){
		// A null list leaves the previous items in place instead of clearing them.
		if (dataHourList != null) {
			hourlyItems.clear();
			hourlyItems.addAll(dataHourList);
			
		}
	}
	public void onWeatherLoaded(WeatherEntity hourlyWeather) {
		awaitingData = false;
		if (hourlyWeather != null) {
			// Hours become milliseconds, e.g. "5.5" gives 5.5 × 3,600,000 = 19,800,000 and "-7"
			// gives -25,200,000; unparsable text keeps the previous offset, which is zero on first
			// load.
			try {
				// Offset is given in hours
				utcOffsetMillis = (int) (Float.parseFloat(hourlyWeather.getOffset()) * 60 * 60 * 1000);
			} catch (NumberFormatException e) {
			}

			// Reformats the header with the real offset, this time using the system date setting.
			hourlyTimeText.setText(getContext().getString(R.string.title_hourly_weather) + " "
                    + DateFormatter.formatDateWithSystemSetting(getActivity(), time * 1000,
                            utcOffsetMillis));
			updateHourlyItems(hourlyWeather.getHourly().getData());
			timeZone = hourlyWeather.getTimezone();
			// A new adapter is built on every load from the shared list, the timezone, the offset
			// and the current unit and clock settings.
			hourlyAdapter = new WeatherDetailAdapter(getActivity(), hourlyItems, null, hourlyWeather.getTimezone(), utcOffsetMillis, AdConfig.HOURLY,isFahrenheit(),isTwelveHourFormat());
			// The moon phase is set only if setDailyData was called before the data loaded.
			if(dailyData!=null) {
				hourlyAdapter.setMoonPhase(dailyData.getMoonPhase());
			}
			hourlyList.setAdapter(hourlyAdapter);
			hourlyAdapter.notifyDataSetChanged();

			// awaitingData is already false here, so updateBannerVisibility can now add the
			// empty-state banner beside the hidden list.
			if(hourlyItems.size()==0){
				hourlyList.setVisibility(View.GONE);
				activity.setBackgroundRes(R.drawable.bg_search_location);
				updateBannerVisibility();
			} else {
				hourlyList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(RequestType requestType, String result, String timeTag) {
		super.onSuccess(requestType, result, timeTag);
		// Hidden for every request type, before the type is checked.
		progressView.setVisibility(View.GONE);
		awaitingData = false;
		if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
			hourlyLoader.setLoading(false);
			WeatherEntity weather = WeatherFormatter.parseWeather(result);
			if (weather != null) {
				try {
					// Responses without a current section are neither displayed nor stored.
					if(weather.getCurrently()!=null){
						onWeatherLoaded(weather);
						String addressName = this.addressName;
						// The current location is cached under a fixed key
						if(useCurrentAddress){
							addressName = "CURRENT_ADDRESS";
						}
						// Saved under the request's timeTag, with the same key choice as
						// loadWeatherData.
						ApplicationModules.getInstants().saveHourlyWeatherData(getContext(),timeTag, addressName, weather);
					}

				} catch (Exception ex) {
					DebugLog.loge(ex);

				}

			}
		}
	}

	@Override
	public void onError(RequestType requestType, int statusCode, String message) {
		super.onError(requestType, statusCode, message);
		// awaitingData is left unchanged, so an error alone does not bring up the empty-state
		// banner.
		progressView.setVisibility(View.GONE);
	}
}
