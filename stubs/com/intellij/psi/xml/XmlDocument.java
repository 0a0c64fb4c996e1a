// Stand-in for the host platform's XmlDocument: the document node of an XML file, holding its root tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.Nullable;

public interface XmlDocument extends PsiElement {
  @Nullable XmlNSDescriptor getDefaultNSDescriptor(String namespace, boolean strict);
}
