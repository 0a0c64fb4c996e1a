// Stand-in for the images plug-in's SvgFileType: SVG images.
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvgFileType implements FileType {
  public static final SvgFileType INSTANCE = new SvgFileType();

  @Override
  public @NotNull String getName() {
    return "SVG";
  }

  @Override
  public @NotNull String getDescription() {
    return "SVG images";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "svg";
  }

  @Override
  public @Nullable Icon getIcon() {
    // Null in this stub; the images plug-in's file type shows an SVG icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
