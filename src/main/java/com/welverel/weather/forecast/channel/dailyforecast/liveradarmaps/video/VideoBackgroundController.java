package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays the live background: a raw video of the app, muted and looping, in the given VideoView.
 */
public class VideoBackgroundController {
    private final VideoView videoView;
    private final String packageName;
    private int videoRes = 0;

    public VideoBackgroundController(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    /**
     * Makes every video loop without sound once it is ready.
     */
    public void prepare() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        });
    }

    public void resume() {
        if (videoRes != 0 && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Starts the video again from the beginning; 0 means no video.
     */
    public void playVideo(int rawRes) {
        if (rawRes == 0) {
            return;
        }
        videoRes = rawRes;
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    /**
     * Switches to another video; the one already playing is left running.
     */
    public void changeVideo(int rawRes) {
        if (rawRes != videoRes) {
            playVideo(rawRes);
        }
    }
}
