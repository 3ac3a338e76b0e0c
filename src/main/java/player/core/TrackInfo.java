/*
 * Abstract track description: subclasses supply getTrackType, while hasTracks and getTrackFormat
 * are final and cannot be overridden.
 */
package player.core;

public abstract class TrackInfo {
    public static final class TrackSelection{}
    public static final class TrackFormat{
        public long durationUs;
    }

    public abstract int getTrackType();
    public final boolean hasTracks() { throw null; }
    public final TrackFormat getTrackFormat(int group, TrackFormat format) { throw null; }
}
