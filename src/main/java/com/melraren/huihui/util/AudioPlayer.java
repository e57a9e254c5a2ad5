/*
 * Keeps at most one MediaPlayer in a static field. playAsset releases the previous player, opens
 * the asset and repeats it through a completion listener until the count runs out; stop releases
 * the player. Both methods are synchronized on the class, and so is the listener's body.
 */
package com.melraren.huihui.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one sound from assets at a time.
 */
public class AudioPlayer {

    private static MediaPlayer player;
    private static int timesLeft;

    /**
     * Plays the asset (e.g. "2.wav") the given number of times in a row, stopping any sound
     * already playing.
     */
    public static synchronized void playAsset(Context context, String assetName, int times) {
        stop();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player takes its own reference in setDataSource, so the descriptor may be closed
            // here, before prepare.
            fd.close();
            // Example: times 3 sets this to 2, so the listener restarts the sound twice after the
            // first play ends.
            timesLeft = times - 1;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AudioPlayer.class) {
                        // The mp == player check keeps a released or replaced player from
                        // restarting.
                        if (mp == player && timesLeft-- > 0) {
                            mp.seekTo(0);
                            mp.start();
                        }
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A sound that cannot play leaves the alert itself going
            e.printStackTrace();
            // Releases a player that was created before the failure.
            stop();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
