// Stand-in for the XML support's XmlAttribute: name="value" of a tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends PsiElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @NotNull String getName();

  @Nullable String getValue();

  /** The quoted value element of the attribute; null where the attribute has none. */
  default @Nullable XmlAttributeValue getValueElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, XmlAttributeValue.class);
  }
}
