// Stand-in for the XML support's XmlNSDescriptor: describes the tags of one namespace.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlNSDescriptor {
  @Nullable XmlElementDescriptor getElementDescriptor(@NotNull XmlTag tag);

  default XmlElementDescriptor @NotNull [] getRootElementsDescriptors(@Nullable com.intellij.psi.xml.XmlDocument document) {
    return XmlElementDescriptor.EMPTY_ARRAY;
  }

  default @Nullable com.intellij.psi.xml.XmlFile getDescriptorFile() {
    return null;
  }

  default com.intellij.psi.PsiElement getDeclaration() {
    return null;
  }

  default String getName(com.intellij.psi.PsiElement context) {
    return getName();
  }

  /**
   * Abstract in the platform, as a member of PsiMetaData, like getDeclaration, getName with a
   * context and init. Here they default to null or to an empty body.
   */
  default String getName() {
    return null;
  }

  default void init(com.intellij.psi.PsiElement element) {
  }
}
