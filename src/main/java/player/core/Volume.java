/*
 * Mutable holder for a single float volume level; no range is enforced.
 */
package player.core;

public final class Volume {
    public float level;
}
