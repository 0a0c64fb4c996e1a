// Stand-in for the XML support's HtmlLocalInspectionTool: an inspection that checks each XML tag and text of a file.
package com.intellij.codeInspection.htmlInspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import org.jetbrains.annotations.NotNull;

public abstract class HtmlLocalInspectionTool extends LocalInspectionTool {
  protected void checkTag(@NotNull XmlTag tag, @NotNull ProblemsHolder holder, boolean isOnTheFly) {
  }

  protected void checkText(@NotNull XmlText text, @NotNull ProblemsHolder holder, boolean isOnTheFly) {
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new XmlElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Each tag and text goes to its hook here; the platform's visitor also checks attributes,
        // which this stub skips.
        if (element instanceof XmlTag tag) checkTag(tag, holder, isOnTheFly);
        else if (element instanceof XmlText text) checkText(text, holder, isOnTheFly);
      }
    };
  }
}
