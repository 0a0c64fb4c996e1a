// Stand-in for the host platform's SpacePresentation: empty room of a given size in an inlay.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics2D;

public class SpacePresentation extends BasePresentation {
  private final int myWidth;
  private final int myHeight;

  public SpacePresentation(int width, int height) {
    myWidth = width;
    myHeight = height;
  }

  @Override
  public int getWidth() {
    return myWidth;
  }

  @Override
  public int getHeight() {
    return myHeight;
  }

  @Override
  public void paint(@NotNull Graphics2D g, @NotNull TextAttributes attributes) {
  }
}
