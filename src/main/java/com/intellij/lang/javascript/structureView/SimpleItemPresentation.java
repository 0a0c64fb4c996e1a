/*
 * Immutable holder for the three values a node shows: text, location and icon. They are fixed at
 * construction, and any of them may be null.
 */
package com.intellij.lang.javascript.structureView;

import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * A fixed text, location and icon of a structure-view node.
 */
public class SimpleItemPresentation implements ItemPresentation {
  private final String myPresentableText;
  private final String myLocationString;
  private final Icon myIcon;

  public SimpleItemPresentation(@Nullable String presentableText, @Nullable String locationString, @Nullable Icon icon) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
  }

  @Override
  public @Nullable String getPresentableText() {
    return myPresentableText;
  }

  @Override
  public @Nullable String getLocationString() {
    return myLocationString;
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    // The same icon is returned whatever the flag is.
    return myIcon;
  }
}
