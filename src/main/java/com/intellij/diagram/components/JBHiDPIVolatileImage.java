/*
 * An in-memory BufferedImage whose pixel size is the logical width and height times the scale,
 * rounded by the given mode. It keeps the scale so painters can map back to logical units. The
 * configuration argument plays no part in the sizing.
 */
package com.intellij.diagram.components;

import com.intellij.ui.paint.PaintUtil;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The render cache image of a node, sized in device pixels for the given scale.
 */
public class JBHiDPIVolatileImage extends BufferedImage {
  private final float myScale;

  public JBHiDPIVolatileImage(@Nullable GraphicsConfiguration configuration,
                              int width,
                              int height,
                              int transparency,
                              float scale,
                              @NotNull PaintUtil.RoundingMode roundingMode) {
    // Each side is at least one pixel, since BufferedImage rejects sizes below one; width 10 at
    // scale 1.5 gives 15, and width 0 gives 1. OPAQUE picks RGB without alpha, and any other
    // transparency picks ARGB.
    super(Math.max(1, roundingMode.round(width * scale)), Math.max(1, roundingMode.round(height * scale)),
          transparency == OPAQUE ? TYPE_INT_RGB : TYPE_INT_ARGB);
    myScale = scale;
  }

  public float getScale() {
    return myScale;
  }

  /**
   * Draws the image at its own size at x, y and returns whatever Graphics.drawImage returns.
   */
  public static boolean drawImage(@NotNull Graphics g, @NotNull Image image, int x, int y, @Nullable ImageObserver observer) {
    return g.drawImage(image, x, y, observer);
  }
}
