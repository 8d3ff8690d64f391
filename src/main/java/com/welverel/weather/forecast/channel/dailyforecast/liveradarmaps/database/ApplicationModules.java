/*
 * Stores and reads the app's data as JSON strings in shared preferences: city lists, past address
 * searches, weather per address and weather per hour. Address lookups combine an optional
 * current-location entry, read through PreferenceHelper under "KEY_OBJECT_ADDRESS", with the saved
 * list from Preference. Past searches live in three linked JSON maps: one holds each result under
 * a latitude + "ll" + longitude id, and two map normalized address names and normalized search
 * keys to that id. saveAddressSearched writes these maps, and searchLocal reads them before
 * matching the famous and local city lists. Instance methods are reached through getInstants, and
 * the address helpers are static.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.FamousCity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocalCity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search.SearchAddress;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search.SearchAddressEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Each constant is a preference key naming one JSON string kept through SharedPreference.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    /**
     * ADDRESS_SEARCHED holds id to result object, while the two keys below hold normalized name to
     * id and normalized search key to id.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    /**
     * Weather is keyed by address id, and hourly weather by time + "_" + address.
     */
    private static final String WEATHER_DATA = "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsHOURLY_WEATHER_DATA_BY_TIME";
    /**
     * Created on the first getInstants call and reused after that.
     */
    private static ApplicationModules applicationModules;

    public static ApplicationModules getInstants() {
        if (applicationModules == null)
            applicationModules = new ApplicationModules();
        return applicationModules;
    }

    /**
     * A current-location address always gets the fixed id "CURRENT_ADDRESS", and any other address
     * gets its trimmed formatted address, e.g. " Paris " gives "Paris". A null address throws
     * inside the try, is logged, and gives "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder key = new StringBuilder();
            if (address.isCurrentAddress) {
                key.append("CURRENT_ADDRESS");
            } else {
                key.append(address.getFormatted_address());
            }
            return key.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }

    /**
     * Puts the current-location entry first when "KEY_CURRENT_LOCATION" is set, then the saved
     * addresses. Any exception gives an empty list.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> listAddress = new ArrayList<>();
            boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
            if (isCurrentLocation) {
                Address address = getCurrentAddress(context);
                // If no usable stored current address exists, a placeholder flagged as current and
                // named from R.string.txt_current_location keeps the first slot filled.
                if (address == null || address.getGeometry() == null) {
                    address = new Address();
                    address.setFormatted_address(context.getString(R.string.txt_current_location));
                    address.isCurrentAddress = true;
                }
                listAddress.add(address);
            }
            listAddress.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + listAddress.size());
            return listAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static Address getAddressByName(Context context, String addressName) {
        if (context == null || addressName == null) return null;
        List<Address> listAddress = getAddressList(context);
        if (listAddress == null || listAddress.isEmpty()) return null;
        for (Address address : listAddress) {
            try {
                // && binds tighter than ||, so each side does its own null check. An entry with a
                // null formatted address throws, and the catch skips it so the loop goes on.
                if (address != null && address.getFormatted_address().equals(addressName)
                        || (address != null && address.isCurrentAddress && (addressName.equals("CURRENT_ADDRESS")))) {
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * "CURRENT_ADDRESS" in any case goes straight to getCurrentAddress, which can be null even
     * when getAddressList shows a placeholder. Any other id is matched exactly against formatted
     * addresses, which agrees with getAddressId for non-current addresses.
     */
    public static Address getAddressById(Context context, String addressId) {
        if (context == null || addressId == null) return null;
        List<Address> listAddress = getAddressList(context);
        if (addressId.equalsIgnoreCase("CURRENT_ADDRESS")) {
            return getCurrentAddress(context);
        }
        if (listAddress == null || listAddress.isEmpty())
            return null;
        for (Address address : listAddress) {
            if (address.getFormatted_address().equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Reads the Address stored under "KEY_OBJECT_ADDRESS" with Gson type information. It gives
     * null when nothing is stored or reading fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Address address = (Address) PreferenceHelper.getObjectSPR(
                    "KEY_OBJECT_ADDRESS",
                    type,
                    context);
            // The flag is set on every read, so getAddressByName and getAddressId treat the result
            // as the current location.
            if (address != null)
                address.isCurrentAddress = true;
            return address;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the whole stored list with the new JSON, and a null list leaves the stored one
     * untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context == null || localCities == null) return;
        String json = new Gson().toJson(localCities);
        SharedPreference.setString(context, LOCAL_CITIES, json);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) return;
        String json = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, json);
    }

    /**
     * Returns an empty list when the context is null, nothing is stored, or the exception type JsonSyntaxException
     * is thrown. Unlike getFamousCities, it does not catch any other Exception.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> localCities = new ArrayList<>();
        if (context == null) return localCities;
        try {
            String json = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<LocalCity>>() {
                }.getType();
                localCities = new Gson().fromJson(json, type);
            }
        } catch (JsonSyntaxException e) {

        }
        return localCities;
    }

    /**
     * Gives an empty list for a null context, an empty stored string, or any exception while
     * parsing.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> famousCities = new ArrayList<>();
        if (context == null) return famousCities;

        try {
            String json = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<FamousCity>>() {
                }.getType();
                famousCities = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return famousCities;
    }

    /**
     * Builds results on the io scheduler and hands them to the listener on the Android main
     * thread, together with the original key. Results come in order: previously searched
     * addresses, then famous cities, then local cities, and duplicates across these sources are
     * kept. On error the listener still gets an empty list, so a failure looks like no match. A
     * null listener is ignored.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String key, SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            try {
                List<Address> addresses = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, key, addresses);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // The key is normalized with WeatherFormatter before the word-prefix match
                    // against each stored search_name.
                    if (isMatch(famousCities.get(i).search_name, WeatherFormatter.normalizeText(key))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherFormatter.normalizeText(key))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                e.onNext(addresses);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                e.onError(ex);
            }
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (null != listener) {
                        listener.onSuccess(key, (List<Address>) result);
                    }
                }, throwable -> {
                    if (null != listener) {
                        listener.onSuccess(key, new ArrayList<>());
                    }
                });

    }

    /**
     * Gathers the ids whose normalized name or search key matches, then turns each id's stored
     * result into an Address appended to the caller's list. A failure outside the per-item try
     * ends the step, and any addresses already added stay in the list.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context, String key, List<Address> addresses) {
        try {
            JSONObject jsonObject = getAddressSearched(context);

            // Holds each id once, so a result matched by both its name and a past search key is
            // added once. For example, id "48.85ll2.35" found through "paris" in both maps gives
            // one address.
            HashSet<String> hashSet = new HashSet<>();

            String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject jsMapName = new JSONObject(mapAddressName);
            JSONObject jsMapKey = new JSONObject(mapKeySearch);

            Iterator<String> nameKeys = jsMapName.keys();

            Iterator<String> searchKeys = jsMapKey.keys();

            // Both maps point from a normalized name or search key to a "latitude" + "ll" + "longitude" id
            while (nameKeys.hasNext()) {
                String itemKey = nameKeys.next();
                if (isMatch(itemKey, WeatherFormatter.normalizeText(key))) {
                    hashSet.add(jsMapName.getString(itemKey));
                }
            }
            while (searchKeys.hasNext()) {
                String itemKey = searchKeys.next();
                if (isMatch(itemKey, WeatherFormatter.normalizeText(key))) {
                    hashSet.add(jsMapKey.getString(itemKey));
                }
            }
            DebugLog.loge("hashSet: " + hashSet);

            // HashSet iteration order is unspecified, so these results have no fixed order among
            // themselves.
            for (String item : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity entity = new Gson().fromJson(jsonObject.getJSONObject(item).toString(), type);
                    Address address = new Address();
                    Location location = new Location(entity.latitude, entity.longitude);
                    address.setFormatted_address(entity.address_name);
                    address.setGeometry(new Geometry(location));
                    addresses.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Matches when the filter is found at the start of any word of the string
    private boolean isMatch(String string, String filter) {
        // With string "New York", filter "yo" gives " new york" containing " yo", which is true,
        // while "ork" gives " ork", which is false. A blank filter becomes " ", which every
        // prefixed string contains, so everything matches. Lowercasing uses the default locale.
        String words = " " + string.toLowerCase();
        String wordStart = " " + filter.toLowerCase().trim();
        return words.contains(wordStart);
    }

    /**
     * Called on the main thread with the key that was searched, and also with an empty list on
     * failure.
     */
    public interface SearchLocalListener {

        void onSuccess(String key, List<Address> addresses);
    }

    /**
     * Returns a cold Observable, so nothing is written until it is subscribed to. A null context
     * or searchAddress returns null rather than an Observable. It emits true even when results is
     * null.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) return null;
        return Observable.create((ObservableOnSubscribe<Object>) e -> {
            try {
                if (searchAddress.results != null) {
                    String json = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject jsonObject = new JSONObject(json);

                    JSONObject jsMapName = new JSONObject(mapAddressName);
                    JSONObject jsMapKey = new JSONObject(mapKeySearch);
                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String addressJson = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder sb = new StringBuilder();
                        sb.append(searchAddress.results.get(i).latitude);
                        sb.append("ll");
                        sb.append(searchAddress.results.get(i).longitude);
                        // Results with the same coordinates share an id, so a later one replaces
                        // the earlier one.
                        jsonObject.put(sb.toString().trim(), new JSONObject(addressJson));

                        jsMapName.put(WeatherFormatter.normalizeText(searchAddress.results.get(i).address_name), sb.toString().trim());
                        // Every result of one call uses the same search key, so that key ends up
                        // pointing only to the last result's id. Earlier results stay reachable by
                        // their names.
                        jsMapKey.put(WeatherFormatter.normalizeText(searchAddress.key), sb.toString().trim());
                    }
                    DebugLog.logd("rootData: " + jsonObject);
                    DebugLog.logd("mapAddressName: " + jsMapName);
                    DebugLog.logd("mapKeySearch: " + jsMapKey);
                    SharedPreference.setString(context, ADDRESS_SEARCHED, jsonObject.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, jsMapName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, jsMapKey.toString());
                }
                e.onNext(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
            e.onComplete();
        });
    }

    /**
     * Gives an empty JSONObject for a null context or when the stored text won't parse.
     */
    private JSONObject getAddressSearched(Context context) {
        if (context == null) return new JSONObject();
        try {
            String json = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(json);

        } catch (Exception e) {

        }
        return new JSONObject();
    }

    /**
     * Sets the updated time to the current millis on the caller's object before serializing it, so
     * the stored copy carries its save time. The whole map is read and written back as one string,
     * and an OutOfMemoryError there is only logged.
     */
    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) return;
        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(json);

            DebugLog.loge("saveWeatherData: " + addressId);
            weatherEntity.setUpdatedTime(System.currentTimeMillis());

            // The value goes in as a JSON string, not a nested object, and getWeatherData reads it
            // through String.valueOf.
            jsonObject.put(addressId, new Gson().toJson(weatherEntity));
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
    }

    /**
     * Gives null when the context is null, the id has no entry, parsing fails, or memory runs out.
     * Parsing is done by DataUtils.parserObject.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        if (context == null) return null;
        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(addressId)) {
                DebugLog.logd("Exist data for: " + addressId);
                String weatherJson = String.valueOf(jsonObject.get(addressId));

                return DataUtils.parserObject(weatherJson, WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
        return null;
    }

    /**
     * Drops the stored weather of one address, so its page loads it again.
     */
    public void removeWeatherData(Context context, String addressId) {
        if (context == null) return;
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            // Removing an id that has no entry leaves the map as it was, and the map is still
            // written back.
            jsonObject.remove(addressId);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The key joins timeNow and the address with "_", e.g. 3600 and "Paris" give "3600_Paris".
     * clearOldDataOfHourlyWeather reads the part before the first "_" as whole seconds, so any
     * other form of timeNow gets that entry dropped at the next clearing.
     */
    public void saveHourlyWeatherData(Context context, Object timeNow, String formatted_address, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) return;
        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(json);
            String key = timeNow + "_" + formatted_address;
            DebugLog.logd("saveWeatherData: " + key);
            String data = new Gson().toJson(weatherEntity);
            // Stored as a nested JSONObject. getHourlyWeatherData gets its text through
            // String.valueOf before Gson parses it.
            jsonObject.put(key, new JSONObject(data));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds the same timeNow + "_" + address key and gives null on a miss or on any failure,
     * without logging.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object timeNow, String formatted_address) {
        if (context == null) return null;
        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(json);
            String key = timeNow + "_" + formatted_address;
            if (jsonObject.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                String weatherJson = String.valueOf(jsonObject.get(key));
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(weatherJson, type);
            }
        } catch (Exception e) {

        }
        return null;
    }

    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            try {
                String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject jsonObject = new JSONObject(json);
                JSONObject newJson = new JSONObject();
                Iterator iterator = jsonObject.keys();
                long now = WeatherFormatter.getCurrentTimeMillis();

                // Keys start with a time in seconds; only entries not older than now are kept
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next().toString();
                        // For example, "3600_Paris" gives 3600 * 1000 = 3,600,000 ms, which is
                        // compared with the current millis. A prefix that isn't a number, or a
                        // value that isn't an object, throws. That entry is then left out of
                        // newJson and so is removed.
                        if (Long.parseLong(key.split("\\_")[0]) * 1000 >= now) {
                            newJson.put(key, jsonObject.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newJson.toString());
                e.onNext(true);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                e.onError(ex);
            }
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    DebugLog.loge("success: " + success);
                }, throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }
}
