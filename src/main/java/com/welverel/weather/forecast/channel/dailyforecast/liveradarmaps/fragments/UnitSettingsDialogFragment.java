/*
 * Lets the user choose the temperature unit, 12/24-hour time, date format, and wind speed,
 * pressure and precipitation units. The choices live in fields. loadPreferences fills those fields
 * from storage and syncs the toggles and labels. The toggles and the MaterialDialog pickers opened
 * from onClick change only the fields and labels. Nothing is stored until Done calls
 * savePreferences, which writes each value, fires the matching change event and closes through a
 * back press. The wind, pressure and precipitation pickers turn a list position into an enum
 * constant by a fixed order, so that order must match the lists they show.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatOptions;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Pressure;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.WindSpeed;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.AlertWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.DailyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.HourlyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.PrecipitationUnitEvent;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener{
	private View rootView;
	private ToggleButton tgTemperature, tgTimeFormat;
	private TextView dateFormatText, pressureFormatText,precipitationFormatText,distanceFormatText;
	/**
	 * Captured from getActivity in onCreate and used by loadPreferences, the labels and the option
	 * lists.
	 */
	private Context context;
	boolean fahrenheit = false;
	boolean use12hourTime = false;
	/**
	 * Both an empty value and the marker "SYSTEM_DATE_FORMAT" are shown as the system format.
	 */
	String dateFormat = "";
	/**
	 * Each list is built once, on the first open of its picker, and then reused.
	 */
	private List<String> windOptionItems,pressureOptionItems,precipitationOptionItems;

	/**
	 * These hold enum constant names; loadPreferences passes them to valueOf, which throws
	 * IllegalArgumentException for any text that is not an exact constant name.
	 */
	String windSpeedUnit = "";
	String pressureUnit = "";
	String precipitationUnit = "";
	public static UnitSettingsDialogFragment newInstance() {
       
    	Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the views read it later in bindViews and loadPreferences.
		context = getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
		// bindViews must come first, because loadPreferences writes into the views it finds.
		bindViews();
		loadPreferences();
		// Hides the dialog title bar; it is called before the view is returned to be attached.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return rootView;
	}
	
	private void bindViews() {
		tgTemperature = rootView.findViewById(R.id.tg_temperature);
		tgTimeFormat = rootView.findViewById(R.id.tg_time_format);
		dateFormatText = rootView.findViewById(R.id.tv_date_format);
		pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
		precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
		distanceFormatText = rootView.findViewById(R.id.tv_distance_format);
		TextView tvPrecipitation=rootView.findViewById(R.id.tv_precipitation);


		View layoutDistanceFormat = rootView.findViewById(R.id.rl_distance_format);
		View layoutPressureFormat = rootView.findViewById(R.id.rl_pressure_format);
		View layoutPrecipitationFormat = rootView.findViewById(R.id.rl_precipitation_format);

		View layoutDateFormat = rootView.findViewById(R.id.rl_date_format);
		View btnDone = rootView.findViewById(R.id.btn_done);
		layoutDateFormat.setOnClickListener(this);
		layoutDistanceFormat.setOnClickListener(this);
		layoutPressureFormat.setOnClickListener(this);
		layoutPrecipitationFormat.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		// These listeners exist before loadPreferences calls setChecked; when the checked state
		// changes they fire and write the same value back into the fields.
		tgTemperature.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView,isChecked));
		tgTimeFormat.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView,isChecked));
		// Removes every colon, so a label such as "Rain:" becomes "Rain".
		tvPrecipitation.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":",""));
	}

	private void onTemperatureToggled(CompoundButton compoundButton, boolean isChecked) {
		fahrenheit = isChecked;
	}

	private void onTimeFormatToggled(CompoundButton compoundButton, boolean isChecked) {
		use12hourTime = isChecked;
	}
	
	private void loadPreferences() {
		// Stored as text; parseBoolean yields true only for "true" in any case, and false for null
		// or any other text.
		use12hourTime = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
		fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
		dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
		windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
		pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
		precipitationUnit =  SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
		
		tgTimeFormat.setChecked(use12hourTime);
		tgTemperature.setChecked(fahrenheit);
		if(!dateFormat.isEmpty()){
			if(dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")){
				dateFormatText.setText(context.getString(R.string.lbl_system));
			}else{
				// Shows today's date rendered in the chosen pattern as a preview.
				dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
			}
		}else{
			dateFormatText.setText(context.getString(R.string.lbl_system));
		}
		
		// Unit labels are built from the stored names through valueOf, so the stored strings must
		// be exact constant names.
		distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.valueOf(windSpeedUnit)));
		pressureFormatText.setText(WeatherFormatter.formatUnit(context, Pressure.valueOf(pressureUnit)));
		precipitationFormatText.setText(WeatherFormatter.formatUnit(context, Precipitation.valueOf(precipitationUnit)));
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes and then overrides only size and gravity, so the
        // dialog fills the width and stays centred.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // This reloads from storage every time onResume() runs, so choices not yet saved are reset to the
        // stored values.
        loadPreferences();
	}
	
	private void savePreferences() {

		// Runs before the new values are saved, so WeatherFormatter still reports the old
		// settings; the ongoing notification service is restarted only when temperature or time
		// format changed and that notification is enabled.
		if ((!String.valueOf(fahrenheit).equals(String.valueOf(WeatherFormatter.isFahrenheit(context))))
				|| (!String.valueOf(use12hourTime).equals(String.valueOf(WeatherFormatter.is12HourFormat(context))))) {
			if (WeatherFormatter.isOngoingNotificationEnabled(context)) {
				NotificationAlarms.startOngoingService(getActivity());
			}

		}
		
		PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit),getActivity());
		// Settings are reloaded after each save, so listeners of the event that follows read the
		// new value.
		WeatherFormatter.reloadSettings(getContext());
		CurrentWeatherEvents.notifyTemperatureUnitChanged();
		
		PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12hourTime),getActivity());
		WeatherFormatter.reloadSettings(getContext());
		DailyWeatherEvents.notifyTimeFormatChanged();
		
		
		// Stores an empty string if the user never picked a date format and none was stored.
		SharedPreference.setString(getActivity(),"DATE_FORMAT", dateFormat);
		DailyWeatherEvents.notifyDateFormatChanged();
		
		SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
		HourlyWeatherEvents.notifyWindSpeedUnitChanged();
		
		SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
		AlertWeatherEvents.notifyPressureUnitChanged();
		
		SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
		PrecipitationUnitEvent.notifyPrecipitationUnitChanged();

		// Closes through the activity's back handling rather than by dismissing the dialog.
		getActivity().onBackPressed();
	}
	
	private String getSystemDateFormat() {
		java.text.DateFormat df = null;
		// Uses the system date pattern when one is set; otherwise it falls back to the locale's
		// medium date format. It returns today's date in that format, trimmed.
		String def = Settings.System.getString(getContext().getContentResolver(),
				Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(def)) {
			df = DateFormat
					.getMediumDateFormat(getContext().getApplicationContext());
		} else {
			df = new SimpleDateFormat(def);
		}
		return df.format(System.currentTimeMillis()).trim();

	}

	private void showDateFormatDialog() {
		
		List<String> dateFormatList = new ArrayList<>();
		// Position 0 is the system entry; each following entry shows today's date in one pattern,
		// followed by the pattern itself.
		dateFormatList.add(getSystemDateFormat()+" ("+getContext().getString(R.string.lbl_system)+")");
		for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
			dateFormatList.add(UtilsLib.getDateTime(System.currentTimeMillis(),DateFormatOptions.DATE_FORMATS[i])+" ("+DateFormatOptions.DATE_FORMATS[i]+")");
		}

		// Stays 0 when dateFormat is empty, the system marker or an unknown pattern; a match with
		// DATE_FORMATS[2] gives position 3.
		int checkedItem = 0;
		
		// Position 0 is the system format, so saved formats are shifted by one
		for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
			if (dateFormat.equals(DateFormatOptions.DATE_FORMATS[i]))
				checkedItem = i + 1;
		}

		new MaterialDialog.Builder(getActivity())
				.title(R.string.lbl_choose_date_format)
				.items(dateFormatList)
				.itemsCallbackSingleChoice(checkedItem, (dialog, view, position, text) -> onDateFormatSelected(dialog, view,position, text)).negativeText(R.string.button_cancel).build()
				.show();
	}

	private boolean onDateFormatSelected(MaterialDialog dialog, View v, int pos, CharSequence text) {
		// Reverses the shift, so position 3 selects DATE_FORMATS[2].
		if (pos == 0) {
			dateFormat = "SYSTEM_DATE_FORMAT";
			dateFormatText.setText(getContext().getString(R.string.lbl_system));
		} else {
			dateFormat = DateFormatOptions.DATE_FORMATS[pos - 1];
			dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(),dateFormat));
		}

		return true;

	}

	private void showWindSpeedDialog() {
		if (windOptionItems == null) {
			windOptionItems = WindSpeed.getList(context);
		}
		int checkedItem = 0;
		// The checked index follows the declaration order of WindSpeed.values(), defaulting to 0
		// when nothing matches.
		for(int i=0;i<WindSpeed.values().length;i++) {
			if(windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
				checkedItem = i;
			}
		}
		new MaterialDialog.Builder(getActivity())
				.title(R.string.lbl_choose_wind_speed_unit)
				.items(windOptionItems).itemsCallbackSingleChoice(checkedItem, (dialog, view, position, text) -> onWindSpeedSelected(dialog, view, position, text))
				.negativeText(R.string.button_cancel).build()
				.show();
	}

	private boolean onWindSpeedSelected(MaterialDialog dialog, View v, int pos, CharSequence text) {
		// Fixed mapping: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts; any other position leaves the unit
		// unchanged.
		if (pos == 0){
			windSpeedUnit = WindSpeed.Mph.toString();
			distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.Mph));
		}else if (pos == 1){
			windSpeedUnit = WindSpeed.Kmh.toString();
			distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.Kmh));
		}else if (pos == 2){
			windSpeedUnit = WindSpeed.Ms.toString();
			distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.Ms));
		}else if (pos == 3){
			windSpeedUnit = WindSpeed.Knot.toString();
			distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.Knot));
		}else if (pos == 4){
			windSpeedUnit = WindSpeed.Fts.toString();
			distanceFormatText.setText(WeatherFormatter.formatUnit(context, WindSpeed.Fts));
		}
		return true;
	}

	private void showPressureDialog() {
		if (pressureOptionItems == null) {
			pressureOptionItems = Pressure.getList(context);
		}
		int checkedItem = 0;
		// The checked index follows Pressure.values() order and defaults to 0.
		for(int i=0;i<Pressure.values().length;i++) {
			if(pressureUnit.equals(Pressure.values()[i].toString())) {
				checkedItem = i;
			}
		}
		new MaterialDialog.Builder(getActivity())
				.title(R.string.lbl_choose_pressure_unit)
				.items(pressureOptionItems).
						itemsCallbackSingleChoice(checkedItem, (dialog, view, position, text) -> onPressureSelected(dialog, view, position, text)).negativeText(R.string.button_cancel).build()
				.show();
	}

	private boolean onPressureSelected(MaterialDialog dialog, View v, int pos, CharSequence text) {
		// Fixed mapping: 0 mmHg, 1 inHg, 2 hPa, 3 mbar; other positions change nothing.
		if (pos == 0) {
			pressureUnit = Pressure.mmHg.toString();
			pressureFormatText.setText(WeatherFormatter.formatUnit(context, Pressure.mmHg));
		} else if (pos == 1){
			pressureUnit = Pressure.inHg.toString();
			pressureFormatText.setText(WeatherFormatter.formatUnit(context, Pressure.inHg));
		} else if (pos == 2){
			pressureUnit = Pressure.hPa.toString();
			pressureFormatText.setText(WeatherFormatter.formatUnit(context, Pressure.hPa));
		} else if (pos == 3){
			pressureUnit = Pressure.mbar.toString();
			pressureFormatText.setText(WeatherFormatter.formatUnit(context, Pressure.mbar));
		}

		return true;
	}

	private void showPrecipitationDialog() {
		if (precipitationOptionItems == null) {
			precipitationOptionItems = Precipitation.getList(context);
		}
		int checkedItem = 0;
		// The checked index follows Precipitation.values() order and defaults to 0.
		for(int i=0;i<Precipitation.values().length;i++) {
			if(precipitationUnit.equals(Precipitation.values()[i].toString())) {
				checkedItem = i;
			}
		}
		new MaterialDialog.Builder(getActivity())
				.title(R.string.lbl_choose_precipitation_unit)
				.items(precipitationOptionItems)
				.itemsCallbackSingleChoice(checkedItem, (dialog, view, position, text) -> onPrecipitationSelected(dialog, view, position, text))
				.negativeText(R.string.button_cancel).build()
				.show();
	}

	private boolean onPrecipitationSelected(MaterialDialog dialog, View v, int pos, CharSequence text) {
		// Only positions 0 (mm) and 1 (in) are handled; any other position leaves the unit as it
		// was.
		if (pos == 0){
			precipitationUnit = Precipitation.mm.toString();
			precipitationFormatText.setText(WeatherFormatter.formatUnit(context, Precipitation.mm));
		}else if (pos == 1){
			precipitationUnit = Precipitation.in.toString();
			precipitationFormatText.setText(WeatherFormatter.formatUnit(context, Precipitation.in));
		}

		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Only the five views registered in bindViews send clicks here; any other id falls through
		// and does nothing.
		switch (v.getId()) {
		case R.id.rl_date_format:
			showDateFormatDialog();
			break;
		case R.id.rl_distance_format:
			showWindSpeedDialog();
			break;
		case R.id.rl_pressure_format:
			showPressureDialog();
			break;
		case R.id.rl_precipitation_format:
			showPrecipitationDialog();
			break;
		case R.id.btn_done:
			savePreferences();
			break;
		}
		
	}
}
