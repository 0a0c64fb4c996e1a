// Stand-in for the host platform's XmlTagChild: an element that sits among the children of an XML tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface XmlTagChild extends XmlElement {
  XmlTagChild[] EMPTY_ARRAY = new XmlTagChild[0];

  @Nullable XmlTag getParentTag();

  @Nullable XmlTagChild getNextSiblingInTag();

  @Nullable XmlTagChild getPrevSiblingInTag();
}
