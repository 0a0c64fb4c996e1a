// Stand-in for the host platform's BalloonBuilder: sets up a balloon.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

public interface BalloonBuilder {
  BalloonBuilder setBorderColor(Color color);

  BalloonBuilder setShowCallout(boolean show);

  Balloon createBalloon();
}
