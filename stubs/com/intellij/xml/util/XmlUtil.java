// Stand-in for the host platform's XmlUtil: walking the XML elements under an element.
package com.intellij.xml.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;
import org.jetbrains.annotations.NotNull;

public final class XmlUtil {
  private XmlUtil() {
  }

  /**
   * Hands each child of the element (and, when deep, theirs) to the processor; false when the processor stopped it.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static boolean processXmlElements(@NotNull PsiElement element, @NotNull PsiElementProcessor processor, boolean deepFlag) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processor.execute(child)) return false;
      if (deepFlag && !processXmlElements(child, processor, true)) return false;
    }
    return true;
  }
}
