// Stand-in for the host platform's XmlTagUtil: finds the parts of an XML tag in its tree.
package com.intellij.xml.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XmlTagUtil {
  private XmlTagUtil() {
  }

  /** The name token of the tag's start tag: the first leaf after the opening '<' whose text is the tag's name. */
  public static @Nullable PsiElement getStartTagNameElement(@NotNull XmlTag tag) {
    for (PsiElement child = tag.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && tag.getName().equals(child.getText())) return child;
    }
    return null;
  }
}
