/*
 * Owns at most one MediaPlayer at a time: play always stops the previous player first, and stop,
 * playOrStop and release all go through stop, which releases it. A prompt is looked up first as a
 * file path, then as a raw resource id.
 */
package com.megvii.lv5;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays the screens' voice prompts: a file from the caller's media folder when it exists, else
 * the app's raw sound. One prompt plays at a time.
 */
public class AudioPlayer {
    public final Context context;
    public MediaPlayer player;

    public AudioPlayer(Context context) {
        // The application context, so a player created from it keeps no screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Stops the current prompt and plays the given one. A sound that cannot be played is skipped.
     */
    public void play(int rawId, String filePath) {
        stop();
        try {
            if (filePath != null && new File(filePath).exists()) {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                // prepare blocks until the file is ready to start.
                player.prepare();
            } else if (rawId > 0) {
                // create returns null when the sound cannot be loaded; ids of 0 or below are not
                // tried.
                player = MediaPlayer.create(context, rawId);
            }
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure releases whatever player was partly set up.
            stop();
        }
    }

    /** Stops and drops the current prompt. */
    public void stop() {
        MediaPlayer current = player;
        // Cleared before the release, so play and stop never reach a released player.
        player = null;
        if (current != null) {
            try {
                current.stop();
            } catch (Exception ignored) {
                // a player that never started cannot stop
            }
            current.release();
        }
    }

    /**
     * Plays the given prompt next; -1 plays nothing and only stops the current one.
     */
    public void playOrStop(int rawId, String filePath) {
        if (rawId == -1) {
            stop();
        } else {
            play(rawId, filePath);
        }
    }

    /** Releases the player for good. */
    public void release() {
        stop();
    }
}
