package stubs;

import android.content.Context;
import android.media.RingtoneManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the phone's default alarm sound, which Robolectric's media player cannot open:
 * the ringtone that RingtoneManager gives for RingtoneManager.getDefaultUri(TYPE_ALARM) becomes a
 * one-minute tone, so that it plays (isPlaying() is true) until it is stopped or the minute ends.
 * Use: AlarmTone.install(context) before the app asks for the alarm ringtone.
 */
public class AlarmTone {

    public static void install(Context context) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
}
