/*
 * Decides whether to show the lock screen by watching audio focus rather than acting on the
 * broadcast directly. If the lock screen setting is off, it stops the service; otherwise it keeps
 * an AudioManager in a field and requests voice-call focus with a listener. Focus loss, duck or
 * gain leads to startLockScreenService. A transient loss is checked 100 ms later and stops the
 * service when the phone is ringing or in a call. The field is shared: onReceive must set it
 * before requestAudioFocus uses it, and startLockScreenService clears it after one use.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.LockScreenService;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    private AudioManager audioManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherFormatter.stopLockScreenService(context);
        } else {
            String action = intent.getAction();
            DebugLog.loge("action: " + action);
            // Kept in a field because the focus callbacks read it later.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            requestAudioFocus(context.getApplicationContext(), action);
        }
    }

    /**
     * Starts LockScreenService only when at least one address is saved. On Android O and later it
     * must go through startForegroundService, which obliges the service to call startForeground
     * soon after. It then requests focus once more without a listener and nulls the field, so a
     * later focus callback still starts the service but skips that request.
     */
    private void startLockScreenService(Context context, String action) {
        if (context == null) return;
        try {
            DebugLog.loge("");
            Intent serviceIntent = new Intent(context, LockScreenService.class);
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            }
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                audioManager = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestAudioFocus(Context context, String action) {
        AudioManager.OnAudioFocusChangeListener listener = focus -> onAudioFocusChange(context, action, focus);
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChange(Context context, String action, int focus) {
        if (focus == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // shutdown does not cancel the pending task: by default a scheduled executor still
            // runs delayed tasks queued before shutdown, then lets its single thread end.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> {
                handleDeferredMode(context);
            }, 100, TimeUnit.MILLISECONDS);
            executor.shutdown();
        } else if (focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focus == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    private void handleDeferredMode(Context context) {
        // Gets a fresh AudioManager instead of using the field, which startLockScreenService may
        // already have set to null.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_NORMAL:
                break;

            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherFormatter.stopLockScreenService(context);
                break;

            case AudioManager.MODE_INVALID:
                break;
            default:
                break;
        }
    }

}
