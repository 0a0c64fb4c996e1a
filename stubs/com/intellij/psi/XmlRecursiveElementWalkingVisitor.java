// Stand-in for the XML support's XmlRecursiveElementWalkingVisitor: walks all descendants and hands XML tags to visitXmlTag.
package com.intellij.psi;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

public abstract class XmlRecursiveElementWalkingVisitor extends PsiRecursiveElementWalkingVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof XmlTag) {
      visitXmlTag((XmlTag)element);
    }
    else {
      super.visitElement(element);
    }
  }

  public void visitXmlTag(XmlTag tag) {
    super.visitElement(tag);
  }
}
