/*
 * Caches GeoPlace objects and loads city lists into the database. Places live as one JSON object
 * string in the "GEO_PLACES" preference, keyed by "latitude,longitude". saveGeoPlace adds an entry
 * on an RxJava io thread, and loadGeoPlace reads it back synchronously with Gson. City data
 * arrives as text records separated by "[dev]", each with ";"-separated quoted fields. These
 * records are parsed on an io thread into FamousCity or LocalCity objects and inserted in one
 * batch through ApplicationModules. loadLocalCitiesForCountry fetches and saves local cities only
 * for listed countries and only while none are stored.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.FamousCity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.GeoPlace;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeoPlaceStore
{

    public GeoPlaceStore()
    {

    }

    /**
     * Returns at once. The write runs on Schedulers.io(), and the emitted value goes to an empty
     * callback on the main thread, so the caller never learns whether the save succeeded.
     */
    public static void saveGeoPlace(  final Context context, GeoPlace geoPlace)
    {
        Observable.create( e -> writeGeoPlace(context , geoPlace, e) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( o -> onGeoPlaceSaved(o) );
    }

    /**
     * Synchronized on the class. Otherwise two saves on different io threads could both read the
     * old JSON, and the later write would drop the other's entry.
     */
    private static synchronized void writeGeoPlace(Context context , GeoPlace geoPlace, ObservableEmitter e)
    {
        // The "{}" default makes the first save start from an empty JSON object.
        String placesString = SharedPreference.getString(context,"GEO_PLACES","{}");

        // key: "latitude,longitude", value: GeoPlace as JSON

        try
        {
            JSONObject jsonObject = new JSONObject( placesString);
            StringBuilder key = new StringBuilder();
            // The key joins the two fields' string forms with a comma, e.g. "51.5,-0.12".
            // loadGeoPlace builds its key from the strings it is given, so callers must pass
            // exactly the same text, not an equal number written differently.
            key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);
            JSONObject placeJson;
            // Existing entries are never replaced. Saving a place at a known key leaves the stored
            // JSON unchanged yet still emits true.
            if ( !jsonObject.has( key.toString().trim() ) )
            {
                Gson geoPlaceGson = new Gson();
                placeJson = new JSONObject( geoPlaceGson.toJson( geoPlace ) );
                DebugLog.loge("Save Place:\n" + placeJson.toString());
                jsonObject.put( key.toString().trim(), placeJson );
                SharedPreference.setString(context,"GEO_PLACES",jsonObject.toString());
            }

            e.onNext( true);
        }

        catch (Exception ex)
        {
            DebugLog.loge( ex );
            e.onError(ex);
        }

        e.onComplete();
    }



    /**
     * Returns null when no entry matches the key or when the stored JSON fails to parse. The
     * preference is read on the calling thread.
     */
    public static GeoPlace loadGeoPlace(final Context context, String latitude, String longitude)
    {
        StringBuilder key = new StringBuilder();
        String placesString = SharedPreference.getString(context,"GEO_PLACES","{}");
        key.append(latitude).append(",").append(longitude);

        try
        {
            JSONObject jsonObject = new JSONObject( placesString);

            if ( jsonObject.has(key.toString().trim()) )
            {
                JSONObject placeJson = jsonObject.getJSONObject(key.toString().trim());
                Type token = new TypeToken< GeoPlace >()
                {}.getType();
                Gson gson = new Gson();
                GeoPlace geoPlace = gson.fromJson( String.valueOf( placeJson ), token);
                DebugLog.loge("Get Place:\n" + placeJson);
                return geoPlace;
            }

        }
        catch (Exception e)
        {
            DebugLog.loge( e );
        }

        return null;
    }

    public static void loadLocalCitiesForCountry( Context context, String countryCode )
    {
        try
        {
            if ( context == null || countryCode == null || countryCode.isEmpty() )
                return;

            // Only countries listed in AppConstants.LOCAL_CITY_COUNTRY_CODES trigger a load,
            // compared ignoring case. The loop returns at the first match.
            for ( int i = 0; i < AppConstants.LOCAL_CITY_COUNTRY_CODES.length; i++ )
            {
                if ( AppConstants.LOCAL_CITY_COUNTRY_CODES[ i ].equalsIgnoreCase( countryCode ) )
                {
                    List< LocalCity > localCities = ApplicationModules.getInstants().getLocalCities( context );

                    // This checks the local-city table as a whole, not this country, so any stored
                    // local cities prevent a new load.
                    if ( localCities != null && !localCities.isEmpty() )
                        return;

                    // get local cities
                    String localCitiesString = AppUtils.getLocalCitiesData( context, countryCode );
                    // Saving is asynchronous, so this method returns before the cities reach the
                    // database.
                    saveLocalCities( context, localCitiesString );

                    return;
                }
            }

        }

        catch( Exception e )
        {
            DebugLog.loge( e );
        }
    }

    /**
     * Errors from parsing or inserting are swallowed by the empty error handler, and the success
     * callback does nothing.
     */
    public static void saveFamousCities(final Context context, String famousCitiesStr)
    {
        Observable.create( e -> insertFamousCities(famousCitiesStr, context ,e) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( o -> onFamousCitiesSaved(o), ex -> {} );
    }

    /**
     * Runs on the io thread. Exceptions other than the per-record parsing ones, such as one thrown
     * by the database insert, are logged and passed to onError.
     */
    private static void insertFamousCities(String famousCitiesStr, Context context , ObservableEmitter e)
    {
        try
        {
            DebugLog.logd("insertFamousCities: \n" + famousCitiesStr);

            // A missing context or empty text still emits true, so the subscriber sees success
            // without any database call.
            if ( context == null || famousCitiesStr == null || famousCitiesStr.isEmpty() )
            {
                e.onNext(true);
                e.onComplete();
                return;
            }

            // Records are split on the literal text "[dev]". For a record
            // "1";"France";"Paris";"48.85";"2.35", field 0 is not read, quotes are removed, and
            // the address becomes "Paris, France" at 48.85, 2.35.
            String[] citiesArray = famousCitiesStr.split("\\[dev\\]");
            List<FamousCity> cities = new ArrayList();

            for ( int i = 0; i < citiesArray.length; i++ )
            {
                try
                {
                    // A record with an unparsable coordinate or with fewer than five fields is
                    // skipped.
                    String[] cityDetails = citiesArray[ i ].split( "\\;" );
                    String countryName = cityDetails[ 1 ].replaceAll( "\"", "" );
                    String cityName = cityDetails[ 2 ].replaceAll( "\"", "" );
                    String addressName = cityName + ", " + countryName;
                    double lat = Double.parseDouble( cityDetails[ 3 ].replaceAll( "\"", "" ) );
                    double lon = Double.parseDouble( cityDetails[ 4 ].replaceAll( "\"", "" ) );
                    // When city and country are equal, e.g. both "Singapore", the address is just
                    // "Singapore" instead of "Singapore, Singapore".
                    if ( cityName.equals( countryName ) )
                        addressName = countryName;

                    FamousCity cityDetail = new FamousCity();
                    cityDetail.address_name = addressName;
                    cityDetail.search_name = WeatherFormatter.normalizeText( addressName );
                    cityDetail.city_name = cityName;
                    cityDetail.country_name = countryName;
                    cityDetail.latitude = lat;
                    cityDetail.longitude = lon;

                    cities.add( cityDetail );
                }

                catch( NumberFormatException | ArrayIndexOutOfBoundsException e1 )
                {
                    DebugLog.loge( e1 );
                }
            }

            // All parsed cities go to the database in one call, even an empty list when every
            // record was skipped.
            ApplicationModules.getInstants().insertFamousCity(context , cities);
            e.onNext(true);
        }

        catch( Exception ex )
        {
            DebugLog.loge( ex );
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Same threading and silent error handling as saveFamousCities.
     */
    public static void saveLocalCities(final Context context, String localCitiesStr)
    {
        Observable.create( e -> insertLocalCities(context, localCitiesStr, e) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( o -> onLocalCitiesSaved(o), ex -> {} );
    }

    /**
     * Same record format and skipping rules as insertFamousCities. Here the address always keeps
     * the "city, country" form, even when both names are equal.
     */
    private static void insertLocalCities(Context context, String localCitiesStr, ObservableEmitter e)
    {
        try
        {
            if ( context == null || localCitiesStr == null || localCitiesStr.isEmpty() )
            {
                e.onNext(true);
                e.onComplete();
                return;
            }

            String[] citiesArray = localCitiesStr.split("\\[dev\\]");
            List<LocalCity> cities = new ArrayList();

            for ( int i = 0; i < citiesArray.length; i++ )
            {
                try
                {
                    String[] cityDetails = citiesArray[ i ].split( "\\;" );
                    String countryName = cityDetails[ 1 ].replaceAll( "\"", "" );
                    String cityName = cityDetails[ 2 ].replaceAll( "\"", "" );
                    String addressName = cityName + ", " + countryName;
                    double lat = Double.parseDouble( cityDetails[ 3 ].replaceAll( "\"", "" ) );
                    double lon = Double.parseDouble( cityDetails[ 4 ].replaceAll( "\"", "" ) );

                    LocalCity cityDetail = new LocalCity();
                    cityDetail.address_name = addressName;
                    cityDetail.search_name = WeatherFormatter.normalizeText( addressName );
                    cityDetail.city_name = cityName;
                    cityDetail.country_name = countryName;
                    cityDetail.latitude = lat;
                    cityDetail.longitude = lon;

                    cities.add( cityDetail );
                }

                catch( NumberFormatException | ArrayIndexOutOfBoundsException e1 )
                {
                    DebugLog.loge( e1 );
                }
            }

            ApplicationModules.getInstants().insertLocalCities(context ,cities);
            e.onNext(true);
        }

        catch( Exception ex )
        {
            DebugLog.loge( ex );
            e.onError(ex);
        }

        e.onComplete();
    }

    private static void onLocalCitiesSaved( Object o )
    {
    }

    private static void onFamousCitiesSaved( Object o )
    {
    }

    private static void onGeoPlaceSaved(Object o)
    {

    }


}
