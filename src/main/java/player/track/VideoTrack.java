package player.track;

/**
 * The video track a player renders; DefaultPlayer.getVideoTrack hands it out.
 */
public class VideoTrack {
}
