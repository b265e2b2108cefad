/*
 * Creates one MediaPlayer on the first request and hands the same instance to every later caller.
 */
package unnamed;

import android.media.MediaPlayer;

public class SharedMediaPlayer {

    private static MediaPlayer player;

    public static MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }
}
