// Stand-in for the host platform's XmlElementVisitor: a visitor that knows XML elements.
package com.intellij.psi;

import com.intellij.psi.xml.XmlFile;
import org.jetbrains.annotations.NotNull;

public abstract class XmlElementVisitor extends PsiElementVisitor {
  public void visitXmlFile(@NotNull XmlFile file) {
    visitFile(file);
  }
}
