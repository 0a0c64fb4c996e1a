// Stand-in for the host platform's MemberChooserObjectBase: a member chooser entry with a text and an icon.
package com.intellij.codeInsight.generation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class MemberChooserObjectBase implements MemberChooserObject {
  private final String myText;
  private final Icon myIcon;

  public MemberChooserObjectBase(@Nullable String text, @Nullable Icon icon) {
    myText = text;
    myIcon = icon;
  }

  @Override
  public String getText() {
    return myText;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  @Override
  public String toString() {
    return myText;
  }
}
