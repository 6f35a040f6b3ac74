package soft.alvena.farokh;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that Robolectric's player lacks: it keeps the playback speed it is given. */
@Implements(MediaPlayer.class)
public class SpeedShadow extends ShadowMediaPlayer {
  /**
   * Starts at normal speed so a read before any set returns 1.0; the object given is kept, so the
   * speed reads back exactly.
   */
  private PlaybackParams params = new PlaybackParams().setSpeed(1f);

  @Implementation
  protected PlaybackParams getPlaybackParams() {
    return params;
  }

  @Implementation
  protected void setPlaybackParams(PlaybackParams params) {
    this.params = params;
  }
}
