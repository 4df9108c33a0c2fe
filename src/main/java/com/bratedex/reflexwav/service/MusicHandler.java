package com.bratedex.reflexwav.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bratedex.reflexwav.utility.Utility;

/**
 * Carries out the band's music commands (code 7) on whatever player holds the media session:
 * play, pause, next and previous go out as media key events, volume steps go to the music stream.
 */
public class MusicHandler {
    private static final String TAG = "MusicHandler";
    Context mContext;
    AudioManager mAudioManager;

    public MusicHandler(Context context) {
        mContext = context;
    }

    public void initPlayer() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void Play() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void Pause() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void NextSong() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void PreviousSong() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * "increase" raises the music volume one step; any other value lowers it one step.
     */
    public void ChangeVolume(String direction) {
        if (mAudioManager == null) return;
        int adjust = direction.equals("increase") ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjust, AudioManager.FLAG_SHOW_UI);
        Utility.writeLog(TAG, "Volume " + direction + ":" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // A key press is a down event followed by an up event.
    private void sendMediaKey(int keyCode) {
        if (mAudioManager == null) return;
        long time = SystemClock.uptimeMillis();
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0));
        Utility.writeLog(TAG, "Media key sent:" + keyCode);
    }
}
