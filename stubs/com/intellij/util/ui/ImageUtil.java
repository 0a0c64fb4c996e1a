// Stand-in for the host platform's ImageUtil: images for the screen, without HiDPI scaling here.
package com.intellij.util.ui;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ImageUtil {
  private ImageUtil() {
  }

  /** An image of the size at the context's scale, the size rounded as asked. */
  public static BufferedImage createImage(com.intellij.ui.scale.ScaleContext context, int width, int height, int type,
                                          com.intellij.ui.paint.PaintUtil.RoundingMode roundingMode) {
    return new BufferedImage(Math.max(1, roundingMode.round((double)width * context.getScale())), Math.max(1, roundingMode.round((double)height * context.getScale())), type);
  }

  /** The image itself when it is a buffered image, else a copy drawn into one. */
  public static BufferedImage toBufferedImage(Image image) {
    if (image instanceof BufferedImage) return (BufferedImage)image;
    BufferedImage result = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
    java.awt.Graphics2D g = result.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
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
