// Stand-in for the XML support's XmlAttribute: name="value" of a tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends XmlElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @NotNull String getName();

  @Nullable String getValue();

  /** The tag the attribute belongs to. */
  @Override
  default XmlTag getParent() {
    PsiElement parent = XmlElement.super.getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  /** The attribute's descriptor, from its tag's descriptor; null where either is unknown. */
  default @Nullable com.intellij.xml.XmlAttributeDescriptor getDescriptor() {
    XmlTag tag = getParent();
    com.intellij.xml.XmlElementDescriptor descriptor = tag != null ? tag.getDescriptor() : null;
    return descriptor != null ? descriptor.getAttributeDescriptor(getName(), tag) : null;
  }

  /** The quoted value element of the attribute; null where the attribute has none. */
  default @Nullable XmlAttributeValue getValueElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, XmlAttributeValue.class);
  }
}
