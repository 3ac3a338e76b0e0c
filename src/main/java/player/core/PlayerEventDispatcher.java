/*
 * Forwards each event to exactly one Player call and always returns true: onIntEvent sets the
 * repeat mode, onBooleanEvent sets muted, onFlagEvent sets play-when-ready, and onIntLongEvent
 * seeks to the given window and position.
 */
package player.core;

public class PlayerEventDispatcher implements PlayerEventListener {
    @Override
    public boolean onIntEvent(Player player, int events){
        player.setRepeatMode(events);
        return true;
    }

    @Override
    public boolean onBooleanEvent(Player player, boolean playWhenReady){
        player.setMuted(playWhenReady);
        return true;
    }

    @Override
    public boolean onFlagEvent(Player player, boolean isLoading){
        player.setPlayWhenReady(isLoading);
        return true;
    }

    @Override
    public boolean onIntLongEvent(Player player, int windowIndex, long positionMs){
        player.seekTo(windowIndex, positionMs);
        return true;
    }
}
