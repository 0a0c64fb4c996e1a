// Stand-in for the host platform's BalloonBuilder: sets up a balloon.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

public interface BalloonBuilder {
  BalloonBuilder setBorderColor(Color color);

  BalloonBuilder setShowCallout(boolean show);

  Balloon createBalloon();

  /** The balloon's background; the stand-in's balloons keep the content's own background. */
  default BalloonBuilder setFillColor(Color color) {
    return this;
  }

  /** Whether an action in the balloon closes it; the stand-in's balloons close only when hidden. */
  default BalloonBuilder setHideOnAction(boolean hide) {
    return this;
  }

  /** The length of the show and hide animation; the stand-in's balloons are not animated. */
  default BalloonBuilder setAnimationCycle(int time) {
    return this;
  }

  /** How long the balloon stays before it fades; the stand-in's balloons stay until hidden. */
  default BalloonBuilder setFadeoutTime(long fadeoutTime) {
    return this;
  }

  /** The parent the balloon is disposed with; the stand-in's balloons are disposed when hidden. */
  default BalloonBuilder setDisposable(com.intellij.openapi.Disposable anchor) {
    return this;
  }
}
