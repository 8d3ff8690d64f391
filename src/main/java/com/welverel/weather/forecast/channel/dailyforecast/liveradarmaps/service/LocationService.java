/*
 * Runs a started service that gets one fused location fix through Google Play services, turns it
 * into an address and publishes it. Start commands and GPS provider changes call connectApiClient.
 * onConnected requests a single high-accuracy update and schedules a re-check three minutes later.
 * onLocationChanged stores lastLocation and launches FetchAddressIntentService with
 * addressReceiver. The receiver saves the address to preferences, broadcasts and notifies
 * listeners. When that result is empty or failed, the service falls back to a network geocode, and
 * its JSON is parsed on an io thread in handleAddressResponse. lastLocation and fetchingAddress
 * are shared by all these paths.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.AddressRequest;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.GeocodeUrls;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.GeoPlaceStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.GeoPlace;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.AddressLocation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.Components;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.CurrentLocation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for Play services connection events, fused location updates and the
 * address request's success and error callbacks.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, WeatherCallback {
   private GoogleApiClient apiClient;
   protected Location lastLocation;
   /**
    * Created in onCreate and passed with every FetchAddressIntentService start, so replies come
    * back to this instance.
    */
   private AddressResultReceiver addressReceiver;
   private Context context;
   private Handler handler = new Handler();
   /**
    * Set by startFetchAddress and cleared when a reply arrives. If it is still set when the client
    * connects, the fetch is started again.
    */
   protected boolean fetchingAddress = false;
   private Runnable updateRunnable = () -> {
      this.onUpdateTick();
   };
   /**
    * On any provider change, reconnects when GPS is on. Otherwise it only retries the address for
    * the last known fix.
    */
   BroadcastReceiver providerReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (LocationService.this.isGpsEnabled()) {
            LocationService.this.connectApiClient();
         } else {
            LocationService.this.retryFetchAddress();
         }

      }
   };

   public LocationService() {
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.context = this;
      // The Handler is made in onCreate on the main thread, so onReceiveResult runs there.
      this.addressReceiver = new AddressResultReceiver(new Handler());
      this.buildApiClient();
      // Registered here and unregistered in onDestroy, so the pair must stay balanced.
      this.registerReceiver(this.providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
   }

   protected synchronized void buildApiClient() {
      try {
         // The client is built only when this check returns SUCCESS. Otherwise apiClient stays null
         // and connectApiClient only retries the build.
         if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
            this.apiClient = (new GoogleApiClient.Builder(this.context)).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
         }
      } catch (Exception ex) {
         // This broadcast has no DETECT_LOCATION extra, unlike broadcastDetectFailed.
         this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
      }

   }

   /**
    * Disconnects first so connect starts a fresh session and onConnected fires again. That is what
    * requests the next single update.
    */
   private void connectApiClient() {
      this.disconnectApiClient();
      if (this.apiClient == null) {
         this.buildApiClient();
      }

      if (this.apiClient != null) {
         this.apiClient.connect();
      }

   }

   private void disconnectApiClient() {
      if (this.apiClient != null && this.apiClient.isConnected()) {
         this.apiClient.disconnect();
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      this.connectApiClient();
      // START_STICKY lets the system recreate the service after it is killed. The intent is not
      // read.
      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      // Clean-up order: the receiver is removed, then the client, then any pending tick, so
      // nothing calls back into a destroyed service.
      this.unregisterReceiver(this.providerReceiver);
      this.disconnectApiClient();
      if (this.handler != null) {
         this.handler.removeCallbacks(this.updateRunnable);
      }

      super.onDestroy();
   }

   @Override
   public void onConnected(Bundle bundle) {
      if (this.context != null) {
         try {
            if (this.hasLocationPermission(this.context)) {
               // Scheduled before the request, so the three-minute re-check is queued even if
               // requesting updates throws.
               this.scheduleUpdate();
               LocationRequest locationRequest = LocationRequest.create();
               locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
               // setNumUpdates(1) ends the request after one fix, so the 180000/30000 ms intervals
               // have little effect. Repeated fixes come from scheduleUpdate reconnecting.
               locationRequest.setInterval(180000L);
               locationRequest.setFastestInterval(30000L);
               locationRequest.setNumUpdates(1);
               LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
            } else {
               DebugLog.loge("Location permission not granted");
            }

            // Restarts an address fetch that had no reply before the reconnect.
            if (this.fetchingAddress) {
               this.startFetchAddress();
            }
         } catch (Exception ex) {
         }

      }
   }

   @TargetApi(Build.VERSION_CODES.M)
   public boolean hasLocationPermission(Context context) {
      // Both checks must return PERMISSION_GRANTED. Otherwise no location updates are requested,
      // though a pending address fetch still restarts.
      return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
   }

   @Override
   public void onConnectionSuspended(int i) {
      // Asks for the connection again. A later onConnected re-requests the update.
      this.apiClient.connect();
   }

   @Override
   public void onConnectionFailed(ConnectionResult connectionResult) {
      this.disconnectApiClient();
      this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
   }

   @Override
   public void onLocationChanged(Location location) {
      if (location != null) {
         DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
         // Must be stored before startFetchAddress, because the intent carries this field.
         this.lastLocation = location;
         this.startFetchAddress();
      }
   }

   /**
    * Removes any pending tick first, so at most one update is queued at a time.
    */
   private void scheduleUpdate() {
      if (this.handler == null) {
         this.handler = new Handler();
      }

      this.handler.removeCallbacks(this.updateRunnable);
      this.handler.postDelayed(this.updateRunnable, 180000L);
   }

   /**
    * With the screen off, it only re-arms the three-minute delay. No fix is requested until the
    * screen is on at a tick.
    */
   private void onUpdateTick() {
      if (WeatherFormatter.isScreenOn(this)) {
         DebugLog.logd("Screen is ON -> update location");
         this.connectApiClient();
      } else {
         DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
         this.scheduleUpdate();
      }

   }

   /**
    * Only runs when there is a previous fix to resolve.
    */
   private void retryFetchAddress() {
      if (this.lastLocation != null) {
         this.startFetchAddress();
      }

   }

   /**
    * Checks only the GPS provider. A device with network location alone counts as off, and so does
    * any exception.
    */
   public boolean isGpsEnabled() {
      try {
         LocationManager locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
         return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * When offline, nothing is sent and no failure is broadcast.
    */
   private void fetchAddressFromLatLng(double latitude, double longitude) {
      try {
         if (UtilsLib.isNetworkConnect(this)) {
            AddressRequest request = new AddressRequest();
            String url = GeocodeUrls.buildLatLngGeocodeUrl(latitude, longitude);
            // RequestType.ADDRESS_DETAILS is the value that onSuccess and onError filter on.
            request.requestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
         }
      } catch (Exception ex) {
      }

   }

   @Override
   public void onErrorResponse(VolleyError volleyError) {
      this.broadcastDetectFailed();
   }

   @Override
   @SuppressLint({"CheckResult"})
   public void onSuccess(RequestType requestType, String json, String tag) {
      // A null or empty body is dropped silently, with no failure broadcast.
      if (requestType == RequestType.ADDRESS_DETAILS && json != null && !json.isEmpty()) {
         // Parsing and saving run on an io thread. The outcome is delivered on the main thread,
         // and errors go to onAddressError.
         Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            this.handleAddressResponse(json, emitter);
         }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> {
            this.ignoreResult(o);
         }, error -> {
            this.onAddressError(error);
         });
      }

   }

   // Results of the address parsing are not used.
   private static void ignoreResult(Object o) {
   }

   /**
    * Emits true after saving, or an error when parsing fails, there are no results, or a step
    * throws. An error reaches onAddressError and a failure broadcast. The onComplete after an
    * error is ignored by the emitter.
    */
   private void handleAddressResponse(String json, ObservableEmitter emitter) {
      CurrentLocation address = this.parseAddressResponse(json);
      if (address != null && !address.getResults().isEmpty()) {
         try {
            String formattedAddress = address.getResults().get(0).getFormatted_address();
            String shortAddress = this.formatAddressComponents(address.getResults().get(0));
            // The saved formatted address follows the full-address setting. The cache below still
            // gets both forms.
            if (!WeatherFormatter.isFullAddressEnabled(this.context)) {
               formattedAddress = shortAddress;
            }

            Address currentAddress = new Address();
            // Uses lastLocation read now, which may be newer than the fix this response was
            // requested for.
            Geometry geometry = new Geometry(new com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location(this.lastLocation.getLatitude(), this.lastLocation.getLongitude()));
            currentAddress.setFormatted_address(formattedAddress);
            currentAddress.setGeometry(geometry);
            currentAddress.isCurrentAddress = true;
            PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", this.context);
            this.notifyAddressChanged();
            this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
            DecimalFormat df = new DecimalFormat("#.####");
            GeoPlace geoPlace = new GeoPlace();
            geoPlace.latitude = df.format(this.lastLocation.getLatitude());
            geoPlace.longitude = df.format(this.lastLocation.getLongitude());
            // Keyed by the same four-decimal rounding as FetchAddressIntentService, so its cached
            // lookup can reuse this place.
            geoPlace.full_address_name = address.getResults().get(0).getFormatted_address();
            geoPlace.short_address_name = shortAddress;
            GeoPlaceStore.saveGeoPlace(this, geoPlace);
            emitter.onNext(true);
         } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);
         }
      } else {
         emitter.onError(new NullPointerException(""));
      }

      emitter.onComplete();
   }

   private void onAddressError(Throwable error) {
      this.broadcastDetectFailed();
   }

   // Builds "<state>, <country>" from the address components.
   private String formatAddressComponents(AddressLocation address) {
      if (address == null) {
         return "";
      } else {
         try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = address.address_components;

            // Components keep their response order. "Springfield", "Illinois"
            // (administrative_area_level_1) and "United States" (country) give "Illinois, United
            // States". Without a state the result is "United States", because the separator is
            // added only after earlier text.
            for(int i = 0; i < components.size(); ++i) {
               if (components.get(i).types.contains("administrative_area_level_1")) {
                  builder.append(components.get(i).long_name);
               }

               if (components.get(i).types.contains("country")) {
                  builder.append(builder.length() > 0 ? ", " : "");
                  builder.append(components.get(i).long_name);
               }
            }

            return builder.toString().trim();
         } catch (Exception ex) {
            DebugLog.loge(ex);
            // If reading the components throws, the full formatted address is used.
            return address.getFormatted_address();
         }
      }
   }

   @Override
   public void onError(RequestType requestType, int errorCode, String errorMessage) {
      if (requestType == RequestType.ADDRESS_DETAILS) {
         this.broadcastDetectFailed();
      }

   }

   private void broadcastDetectFailed() {
      Intent intent = new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION");
      intent.putExtra("DETECT_LOCATION", false);
      this.sendBroadcast(intent);
   }

   /**
    * Parses in two steps, text to JsonObject and then to CurrentLocation. Malformed JSON returns
    * null, which handleAddressResponse treats as no result.
    */
   private CurrentLocation parseAddressResponse(String responseString) {
      try {
         com.google.gson.Gson gson = new com.google.gson.Gson();
         JsonObject object = gson.fromJson(responseString, JsonObject.class);
         Type type = (new com.google.gson.reflect.TypeToken<CurrentLocation>() {
         }).getType();
         return gson.fromJson(object, type);
      } catch (Exception ex) {
         return null;
      }
   }

   public void startFetchAddress() {
      this.fetchingAddress = true;
      this.startFetchService();
   }

   /**
    * If starting the intent service throws, it goes straight to the network geocode for the same
    * fix.
    */
   protected void startFetchService() {
      try {
         Intent intent = new Intent(this, FetchAddressIntentService.class);
         intent.putExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.RECEIVER", this.addressReceiver);
         intent.putExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.LOCATION_DATA_EXTRA", this.lastLocation);
         this.context.startService(intent);
      } catch (Exception ex) {
         this.fetchAddressFromLatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
      }

   }

   public void notifyAddressChanged() {
      WeatherFormatter.handleCurrentAddressChanged(this.context);
      // The ongoing notification is refreshed here only below Android O. The EventBus event is
      // posted on every call.
      if (WeatherFormatter.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         OngoingNotificationService.enqueueNotificationUpdate(this.context, new Intent());
      }

      EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
   }

   /**
    * A reply with code 0 and a non-empty message is saved as the current address. An empty message
    * or any other code triggers the network geocode. Replies are ignored while lastLocation is
    * null.
    */
   class AddressResultReceiver extends ResultReceiver {
      AddressResultReceiver(Handler handler) {
         super(handler);
      }

      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
         // Cleared first, so a later onConnected does not restart a fetch that has already
         // replied.
         LocationService.this.fetchingAddress = false;
         String message = resultData.getString("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.RESULT_DATA_KEY");
         if (LocationService.this.lastLocation != null) {
            if (resultCode == 0) {
               if (message != null && !message.isEmpty()) {
                  Address address = new Address();
                  address.setFormatted_address(message);
                  address.isCurrentAddress = true;
                  address.setGeometry(new Geometry(new com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude())));
                  PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", LocationService.this.context);
                  LocationService.this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
                  LocationService.this.notifyAddressChanged();
               } else {
                  // Reached, for example, when the short-address setting is on and the geocoder
                  // returned two lines or fewer, giving an empty short address.
                  LocationService.this.fetchAddressFromLatLng(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude());
               }
            } else {
               DebugLog.loge("ERROR: " + message);
               LocationService.this.fetchAddressFromLatLng(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude());
            }

         }
      }
   }
}
