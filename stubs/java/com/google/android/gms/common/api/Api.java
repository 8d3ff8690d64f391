// Stand-in for Api of Google Play services (base), which no registry serves: names an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
    public Api(String name) {
    }
}
