// Stand-in for the host platform's PresentationData: the text, location, icon and tooltip of a tree node.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private String myPresentableText;
  private String myLocationString;
  private Icon myIcon;
  private String myTooltip;

  public PresentationData() {
  }

  /**
   * The attributes key is dropped in this stub, while the platform's PresentationData keeps it and
   * returns it from getTextAttributesKey.
   */
  public PresentationData(@Nullable String presentableText, @Nullable String locationString, @Nullable Icon icon,
                          @Nullable TextAttributesKey attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
  }

  @Override
  public @Nullable String getPresentableText() {
    return myPresentableText;
  }

  public void setPresentableText(@Nullable String presentableText) {
    myPresentableText = presentableText;
  }

  @Override
  public @Nullable String getLocationString() {
    return myLocationString;
  }

  public void setLocationString(@Nullable String locationString) {
    myLocationString = locationString;
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  public @Nullable String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(@Nullable String tooltip) {
    myTooltip = tooltip;
  }

  /** Appends a fragment to the presentable text; the stand-in keeps the text and drops the attributes. */
  public void addText(@Nullable String text, @Nullable com.intellij.ui.SimpleTextAttributes attributes) {
    if (text == null) return;
    myPresentableText = myPresentableText == null ? text : myPresentableText + text;
  }
}
