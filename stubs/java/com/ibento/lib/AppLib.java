// Stand-in for AppLib of the maker's rate/exit library (com.ibento.lib), which no registry serves.
// Written from the app's one call, init(Activity) at start-up: a new session starts with no exit
// confirmed.
package com.ibento.lib;

import android.app.Activity;

public class AppLib {

    public static void init(Activity activity) {
        ExitRateHelper.setExitConfirmed(false);
    }
}
