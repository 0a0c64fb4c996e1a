// Stand-in for the host platform's ImageUtil: images for the screen, without HiDPI scaling here.
package com.intellij.util.ui;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ImageUtil {
  private ImageUtil() {
  }

  public static BufferedImage createImage(GraphicsConfiguration configuration, int width, int height, int transparency) {
    if (configuration != null) return configuration.createCompatibleImage(width, height, transparency);
    return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
  }

  public static int getRealWidth(Image image) {
    return image.getWidth(null);
  }

  public static int getRealHeight(Image image) {
    return image.getHeight(null);
  }
}
