/*
 * Four event callbacks, each receiving the target Player plus one or two values and returning a
 * boolean.
 */
package player.core;

public interface PlayerEventListener {
    boolean onIntEvent(Player player, int events);

    boolean onBooleanEvent(Player player, boolean playWhenReady);

    boolean onFlagEvent(Player player, boolean isLoading);

    boolean onIntLongEvent(Player player, int windowIndex, long positionMs);
}
