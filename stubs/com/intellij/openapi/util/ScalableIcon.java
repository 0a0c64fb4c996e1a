// Stand-in for the host platform's ScalableIcon: an icon that can be drawn at another scale.
package com.intellij.openapi.util;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public interface ScalableIcon extends Icon {
  float getScale();

  @NotNull
  Icon scale(float scaleFactor);
}
