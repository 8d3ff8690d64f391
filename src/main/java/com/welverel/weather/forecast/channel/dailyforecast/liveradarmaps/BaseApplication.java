/*
 * Sets up process-wide state when the app starts. It stores itself as the shared instance first.
 * Then, unless its resources come back null, it registers a daily job creator, sets the preference
 * mode, schedules and refreshes news, re-registers the clock receiver and, below Android O, may
 * start the ongoing notification service. It also hands out one lazily built Volley request queue,
 * and keeps a static foreground flag that other code sets through enterForeground and
 * enterBackground.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evernote.android.job.JobManager;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = "BaseApplication";
    public static boolean isDebug;
    /**
     * True from MainActivity's onCreate to its onDestroy.
     */
    public static boolean isMainActivityAlive = false;
    private static BaseApplication instance;
    /**
     * Static, so the flag is shared across the whole process; it changes only through
     * enterForeground and enterBackground.
     */
    private static boolean inForeground;
    private RequestQueue requestQueue;

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void enterForeground() {
        inForeground = true;
    }

    public static void enterBackground() {
        inForeground = false;
    }

    /**
     * Returns the object stored by onCreate; the null branch is reached only if this runs before
     * onCreate.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * The queue is built on first use from the application context and then reused, so all
     * requests go through one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests share one tag and can be
        // cancelled together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is set before the early return below, so getInstance returns this object
        // even when the rest of setup is skipped.
        instance = this;

        if (isAppBeingReplaced()) {
            return;
        }

        JobManager.create(this).addJobCreator(new com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.DailyJobCreator());

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);

        NewsHelper.scheduleNewsSync(this);

        NewsHelper.refreshNewsCache(this);

        // The receiver is unregistered before it is registered again, so it is set up afresh.
        WidgetStateStore.unregisterClockReceiver(this);

        WidgetStateStore.registerClockReceiver(this);

        // The ongoing service starts only when the preference is on and the device runs below API
        // 26.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationAlarms.startOngoingService(this);
        }
    }

    /**
     * Null resources are taken to mean the app is being replaced: the process kills itself, and
     * true makes onCreate stop.
     */
    private boolean isAppBeingReplaced() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }

        return false;
    }
}
