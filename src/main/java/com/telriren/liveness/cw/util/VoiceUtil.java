package com.telriren.liveness.cw.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one prompt at a time. Synchronized, since prompts also start from the detect thread.
 */
public class VoiceUtil {

    private static MediaPlayer mediaPlayer;

    /**
     * Stops the prompt that plays, then plays the raw clip. A clip that cannot be decoded is
     * skipped.
     */
    public static synchronized void playVoice(Context context, int rawResId) {
        stopVoice();
        if (context == null) {
            return;
        }
        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), rawResId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static synchronized void stopVoice() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LoggerUtil.e("VoiceUtil", "stop: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
