/*
 * Playback controls and queries that DefaultPlayer implements and PlayerEventDispatcher calls
 * into; listeners are added with addListener and taken off with removeListener.
 */
package player.core;

/**
*
*   Main player interface
* 
*/

public interface Player {
    
    /**
     * Nested types in an interface are implicitly public and static; because PlayerListener
     * declares no methods, subclasses of this class have nothing to implement.
     */
    abstract class BasePlayerListener implements PlayerListener{
    }

    interface PlayerListener{}
    

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(int windowIndex, long positionMs);

    boolean isPlaying();

    void setMuted(boolean muted);

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    void addListener(PlayerListener listener);

    int getPlaybackState();

    long getCurrentPosition();

    Volume getVolumeInfo();

    TrackInfo getTrackInfo();

    boolean isLoading();

    void removeListener(PlayerListener listener);

    int getBufferedPercentage();

    long getDuration();
}
