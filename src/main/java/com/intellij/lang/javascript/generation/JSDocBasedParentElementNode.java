/*
 * Parent entry in the member chooser for one base type, shown with its name and an icon. An
 * abstract type gets the class icon; otherwise it gets the interface icon. Equality and hashing
 * use only the text and the flag.
 */
package com.intellij.lang.javascript.generation;

import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class JSDocBasedParentElementNode extends MemberChooserObjectBase {
  
  @Nullable
  private final String myText;
  private final boolean myIsAbstract;
  
  /**
   * text may be null; equals and hashCode accept a null name through Objects.equals and
   * Objects.hash.
   */
  public JSDocBasedParentElementNode(@Nullable @NlsContexts.Label String text, boolean anAbstract) {
    super(
      text,
      anAbstract ? IconManager.getInstance().getPlatformIcon(PlatformIcons.Class) : com.intellij.util.PlatformIcons.INTERFACE_ICON
    );
    this.myText = text;
    this.myIsAbstract = anAbstract;
  }

  /**
   * Kept consistent with equals, so parents created separately for each child node hash alike when
   * name and flag match.
   */
  @Override
  public int hashCode() {
    return Objects.hash(myText, myIsAbstract);
  }

  /**
   * The exact class must match, so a subclass instance never equals a plain instance.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    JSDocBasedParentElementNode that = (JSDocBasedParentElementNode) obj;
    return Objects.equals(myText, that.myText) && myIsAbstract == that.myIsAbstract;
  }
}
