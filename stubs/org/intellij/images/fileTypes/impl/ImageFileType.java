// Stand-in for the images plug-in's ImageFileType: Images.
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageFileType implements FileType {
  public static final ImageFileType INSTANCE = new ImageFileType();

  @Override
  public @NotNull String getName() {
    return "Image";
  }

  @Override
  public @NotNull String getDescription() {
    return "Images";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "png";
  }

  @Override
  public @Nullable Icon getIcon() {
    // Null in this stub; the images plug-in's file type shows an image icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
