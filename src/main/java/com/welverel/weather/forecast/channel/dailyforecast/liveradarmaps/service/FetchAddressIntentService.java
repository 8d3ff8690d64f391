/*
 * Turns a Location passed in the intent into an address on the IntentService worker thread and
 * replies through the caller's ResultReceiver. When the Geocoder succeeds, it builds a full and a
 * short address, sends the one that matches the full-address setting, and caches both under the
 * rounded coordinates. When geocoding yields nothing or throws, sendLocationAddress answers from
 * that cache, or with code 1.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.GeoPlaceStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
   /**
    * Assigned from the intent before any reply is sent, since sendResult reads it on every path.
    */
   protected ResultReceiver resultReceiver;

   public FetchAddressIntentService() {
      super("FetchAddressIntentService");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         try {
            Location location = intent.getParcelableExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.LOCATION_DATA_EXTRA");

            try {
               Geocoder geocoder = new Geocoder(this, Locale.getDefault());
               this.resultReceiver = intent.getParcelableExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.RECEIVER");
               List<Address> addresses = null;

               try {
                  // Only one result is asked for. IOException or IllegalArgumentException is
                  // swallowed and leaves addresses null, which leads to the cached lookup.
                  addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
               } catch (IOException | IllegalArgumentException e) {
               }

               // Rounds to at most four decimals so cache keys match later lookups: 12.345678
               // becomes "12.3457".
               DecimalFormat df = new DecimalFormat("#.####");
               if (addresses != null && addresses.size() != 0) {
                  Address nativeAddress = addresses.get(0);
                  ArrayList addressParts = new ArrayList();
                  ArrayList shortAddressParts = new ArrayList();

                  try {
                     // Address lines are collected starting from the first line.
                     for(int i = 0; i <= nativeAddress.getMaxAddressLineIndex(); ++i) {
                        addressParts.add(nativeAddress.getAddressLine(i));
                     }
                  } catch (Exception e) {
                  }

                  // Lines "12 Main St", "Springfield", "USA" give "Springfield, USA". One or two
                  // lines leave the short address empty.
                  if (addressParts.size() > 2) {
                     shortAddressParts.add(addressParts.get(addressParts.size() - 2));
                     shortAddressParts.add(addressParts.get(addressParts.size() - 1));
                  }

                  String fullAddress = TextUtils.join(", ", addressParts);
                  String shortAddress = TextUtils.join(", ", shortAddressParts);
                  if (!WeatherFormatter.isFullAddressEnabled(this)) {
                     this.sendResult(0, shortAddress);
                  } else {
                     this.sendResult(0, fullAddress);
                  }

                  GeoPlace geoPlace = new GeoPlace();
                  geoPlace.latitude = df.format(location.getLatitude());
                  geoPlace.longitude = df.format(location.getLongitude());
                  geoPlace.full_address_name = fullAddress;
                  geoPlace.short_address_name = shortAddress;
                  GeoPlaceStore.saveGeoPlace(this, geoPlace);
               } else {
                  this.sendLocationAddress(location);
               }
            } catch (Exception e) {
               this.sendLocationAddress(location);
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Looks up a place cached under the same rounded coordinates. If none is found, it sends code
    * 1.
    */
   private void sendLocationAddress(Location location) {
      DecimalFormat df = new DecimalFormat("#.####");
      GeoPlace geoPlace = GeoPlaceStore.loadGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
      if (geoPlace != null) {
         if (!WeatherFormatter.isFullAddressEnabled(this)) {
            this.sendResult(0, geoPlace.short_address_name);
         } else {
            this.sendResult(0, geoPlace.full_address_name);
         }
      } else {
         this.sendResult(1, "No address found");
      }

   }

   /**
    * Code 0 carries an address and code 1 a failure message, under the key the receiver reads.
    */
   private void sendResult(int resultCode, String message) {
      Bundle bundle = new Bundle();
      bundle.putString("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.RESULT_DATA_KEY", message);
      this.resultReceiver.send(resultCode, bundle);
   }
}
