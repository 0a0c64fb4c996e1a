// Stand-in for the XML support's XmlElementDescriptor: describes a tag and the attributes it accepts.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptor {
  XmlElementDescriptor[] EMPTY_ARRAY = new XmlElementDescriptor[0];
  int CONTENT_TYPE_EMPTY = 0;
  int CONTENT_TYPE_ANY = 1;

  default String getQualifiedName() {
    return getName();
  }

  default String getDefaultName() {
    return getName();
  }

  default XmlElementDescriptor[] getElementsDescriptors(XmlTag context) {
    return EMPTY_ARRAY;
  }

  default @Nullable XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag) {
    return null;
  }

  @Nullable XmlAttributeDescriptor getAttributeDescriptor(String attributeName, @Nullable XmlTag context);

  default @Nullable XmlAttributeDescriptor getAttributeDescriptor(com.intellij.psi.xml.XmlAttribute attribute) {
    return getAttributeDescriptor(attribute.getName(), attribute.getParent());
  }

  default XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    return XmlAttributeDescriptor.EMPTY;
  }

  default @Nullable XmlNSDescriptor getNSDescriptor() {
    return null;
  }

  default @Nullable com.intellij.psi.PsiElement getDeclaration() {
    return null;
  }

  default @Nullable XmlElementsGroup getTopGroup() {
    return null;
  }

  default int getContentType() {
    return CONTENT_TYPE_ANY;
  }

  default @Nullable String getDefaultValue() {
    return null;
  }

  default String getName(com.intellij.psi.PsiElement context) {
    return getName();
  }

  /**
   * In the platform this member is abstract, as are the other members taken from PsiMetaData
   * (getName with a context, getDeclaration and init). Here an implementer that does not override
   * them gets null or an empty body.
   */
  default String getName() {
    return null;
  }

  default void init(com.intellij.psi.PsiElement element) {
  }
}
