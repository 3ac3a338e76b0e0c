/*
 * Player implementation that also exposes video-specific entry points: a listener type, a
 * VideoTrack getter, a surface check, and setters for a SurfaceView or TextureView. @TargetApi(16)
 * tells Android lint to treat the class as targeting API 16, which silences new-API warnings up to
 * that level.
 */
package player.core;

import android.annotation.TargetApi;
import android.view.SurfaceView;
import android.view.TextureView;

import player.track.VideoTrack;

@TargetApi(16)
public class DefaultPlayer implements Player{
    /**
     * Declares no methods, so any object that implements it can be passed to setVideoListener.
     */
    public interface VideoListener{}

    public void setVideoListener(VideoListener listener) { throw null; }
    public VideoTrack getVideoTrack() { throw null; }

    public boolean hasVideoSurface() { throw null; }

    public void setSurfaceView(SurfaceView surfaceView) { throw null; }
    public void setTextureView(TextureView textureView) { throw null; }

    @Override
    public boolean isPlaying() { throw null; }
    @Override
    public int getRepeatMode() { throw null; }

    @Override
    public void removeListener(PlayerListener listener){ throw null; }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) { throw null; }
    @Override
    public void seekTo(int windowIndex, long positionMs) { throw null; }
    @Override
    public void setMuted(boolean muted) { throw null; }
    @Override
    public void setRepeatMode(int repeatMode) { throw null; }
    @Override
    public void addListener(PlayerListener listener) { throw null; }
    @Override
    public int getPlaybackState() { throw null; }
    @Override
    public long getCurrentPosition() { throw null; }
    @Override
    public Volume getVolumeInfo() { throw null; }
    @Override
    public TrackInfo getTrackInfo() { throw null; }
    @Override
    public boolean isLoading() { throw null; }
    @Override
    public int getBufferedPercentage() { throw null; }
    @Override
    public long getDuration() { throw null; }
}
