// Stand-in for FusedLocationProviderApi of Google Play services location, which no registry
// serves. It hands the device's location from android.location.LocationManager to the app's
// listener: first the newest last fix of the enabled GPS (high accuracy only) and network providers,
// then updates from those providers every interval, until the request's number of updates is
// reached, the updates are removed, or the client disconnects. Callbacks run on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    /**
     * This stub does not check that the client is connected and returns nothing, unlike Google
     * Play services, which throws IllegalStateException for a client that is not connected yet and
     * returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        Registration registration = new Registration(client, request, listener);
        registrations.put(listener, registration);
        registration.start();
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.stop();
        }
    }

    private class Registration implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationRequest request;
        private final LocationListener listener;
        private final LocationManager manager;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int delivered;
        private long lastDelivery = -1;
        private boolean stopped;

        Registration(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            this.client = client;
            this.request = request;
            this.listener = listener;
            this.manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        private List<String> providers() {
            List<String> providers = new ArrayList<>();
            List<String> existing = manager.getProviders(true);
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && existing.contains(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            return providers;
        }

        void start() {
            try {
                Location last = null;
                for (String provider : providers()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
                if (last != null) {
                    final Location fix = last;
                    handler.post(() -> deliver(fix));
                }
                if (last == null || request.numUpdates > 1) {
                    for (String provider : providers()) {
                        manager.requestLocationUpdates(provider, request.interval, 0f, this, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // Without location permission this registration just stays silent here, whereas
                // Google Play services passes the SecurityException to the caller.
                stopped = true;
            }
        }

        void stop() {
            stopped = true;
            manager.removeUpdates(this);
            if (registrations.get(listener) == this) {
                registrations.remove(listener);
            }
        }

        private void deliver(Location location) {
            if (stopped) {
                return;
            }
            if (!client.isConnected()) {
                stop();
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (lastDelivery >= 0 && now - lastDelivery < request.fastestInterval) {
                return;
            }
            lastDelivery = now;
            delivered++;
            if (delivered >= request.numUpdates) {
                stop();
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
