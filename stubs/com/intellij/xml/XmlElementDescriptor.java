// Stand-in for the XML support's XmlElementDescriptor: describes a tag and the attributes it accepts.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptor {
  XmlElementDescriptor[] EMPTY_ARRAY = new XmlElementDescriptor[0];
  int CONTENT_TYPE_EMPTY = 0;
  int CONTENT_TYPE_ANY = 1;

  @Nullable XmlAttributeDescriptor getAttributeDescriptor(String attributeName, @Nullable XmlTag context);

  default XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    return XmlAttributeDescriptor.EMPTY;
  }

  default @Nullable XmlNSDescriptor getNSDescriptor() {
    return null;
  }

  default @Nullable com.intellij.psi.PsiElement getDeclaration() {
    return null;
  }

  default String getName() {
    return null;
  }
}
