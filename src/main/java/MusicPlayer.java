/*
 * Loads nine MIDI tracks from resources into prefetched players on a background thread, then plays
 * one track at a time by id and stops the previous track when switching. playTrack returns early
 * until loading has set ready, so startLoading must be called first. Player events update a shared
 * playing flag, and unforced play requests are dropped while that flag is set. Static flags switch
 * sound and vibration on or off for every instance.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final public class MusicPlayer implements PlayerListener, Runnable {
    public Player[] players;
    private boolean playing = false;
    private static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * -5 marks that no track has been started yet, so playTrack knows there is no previous track
     * to stop.
     */
    private int currentTrack = -5;

    /**
     * Resource ids parallel to players: slot i loads "/" + trackIds[i] + ".mid", so id 9 lives in
     * slot 4.
     */
    private final int[] trackIds =
    { 1, 2, 3, 4, 9, 10, 11, 12, 13 };
    private Thread loader;
    public boolean ready = false;

    

    public static void setSoundEnabled(boolean enabled) {
        MusicPlayer.soundEnabled = enabled;
    }

    public static void toggleSound() {
        setSoundEnabled(!soundEnabled);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public MusicPlayer() {
        // The thread is only created here; loading begins when startLoading starts it.
        loader = new Thread(this);
       
    }

    public final void run() {
        loadPlayers();
    }

    public final void startLoading() {
        loader.start();
    }

    private void loadPlayers() {
        try {
            players = new Player[9];

            for (int i = 0; i < players.length; ++i) {
                InputStream is =
                        (getClass()).getResourceAsStream("/" +
                        String.valueOf(trackIds[i]) + ".mid");

                // If a track fails to load, its slot stays null and loading moves on to the next
                // track.
                try {
                    players[i] = Manager.createPlayer(is, "audio/midi");
                    players[i].addPlayerListener(this);
                    players[i].prefetch();
                    players[i].setLoopCount(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when some or all tracks failed to load.
        ready = true;

        if (MusicPlayer.soundEnabled) {
            // Track 3 sits in slot 2 and is started forced, so the playing flag is ignored.
            playTrack(true, 3, true);
        }
    }

    /**
     * Scans every slot and keeps the last match; an unknown id yields -1.
     */
    private int indexOfTrack(int trackId) {
        int position = -1;

        for (int i = 0; i < players.length; ++i) {
            if (trackIds[i] == trackId) {
                position = i;
            }
        }
        return position;

    }

    public static void vibrate(int milliseconds) {
        if (vibrationEnabled) {
            MidletMain.display.vibrate(milliseconds);
            System.out.println("vibrate: " + milliseconds);
        }
    }

    public final void playTrack(boolean play, int trackId, boolean forced) {
        if (!ready) {
            System.out.println("not ready");
            return;
        }

        int position = indexOfTrack(trackId);

        if (position == -1) {
            System.out.println("not found position = " + trackId);
            return;
        }

        // Stops only the requested track, not necessarily currentTrack.
        if (!play || !soundEnabled) {
            try {
                players[position].stop();
            } catch (Exception e) {
                System.out.println("error stoping 2");
            }

            return;
        }

        // Without forced, a request is ignored while a STARTED event has left playing set.
        if (forced || !playing) {
            // Switching tracks stops the old one first, and currentTrack updates only if start
            // succeeds.
            if (currentTrack != trackId) {
                try {
                    if (currentTrack != -5) {
                        players[indexOfTrack(currentTrack)].stop();
                    }
                } catch (Exception e) {
                    System.out.println("error stoping 1");
                }

                try {
                    players[position].setLoopCount(1);
                    players[position].start();
                    currentTrack = trackId;
                } catch (Exception e) {
                    System.out.println("error starting 1");
                }

                return;
            }

            // Requesting the current track again rewinds it to time zero and restarts it.
            try {
                players[position].setMediaTime(0L);
                players[position].start();
            } catch (Exception e) {
                System.out.println("error starting 2");
            }
        }
    }

    public final void releasePlayers() {
        try {
            for (int i = 0; i < players.length; ++i) {
                if (players[i] != null) {
                    players[i].deallocate();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player player, String evenet,
        Object eventData) {
        // End of media and stop both clear the flag, so the next unforced request may play.
        if (evenet == PlayerListener.END_OF_MEDIA) {
            playing = false;
        }

        if (evenet == PlayerListener.STOPPED) {
            playing = false;
        }

        if (evenet == PlayerListener.STARTED) {
            playing = true;
        }
    }
}
