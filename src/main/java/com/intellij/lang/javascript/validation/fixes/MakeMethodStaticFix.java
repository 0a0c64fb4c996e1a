/*
 * Inserts the static keyword as plain text into the document of the function that encloses the
 * reported element, then commits the document. The insertion point is found by scanning the child
 * nodes of the attribute list; with no attribute list, the keyword goes at the function's start.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the method the problem is reported in static: {@code static} is written after its access keyword and
 * decorators, before its other modifiers ({@code public async foo()} becomes {@code public static async foo()}).
 */
public class MakeMethodStaticFix implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.make.method.static");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Passing false lets the reported element itself be the function.
    JSFunction function = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSFunction.class, false);
    if (function == null) return;
    Document document = PsiDocumentManager.getInstance(project).getDocument(function.getContainingFile());
    if (document == null) return;
    JSAttributeList attributeList = function.getAttributeList();
    int offset = function.getTextRange().getStartOffset();
    String text = "static ";
    if (attributeList != null) {
      offset = attributeList.getTextRange().getStartOffset();
      boolean beforeModifier = false;
      // Walks the list's nodes in source order and stops at the first modifier that is not an
      // access keyword, so static goes before that modifier and after any access keyword or
      // decorator that precedes it.
      for (ASTNode child = attributeList.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (JSTokenTypes.MODIFIERS.contains(child.getElementType()) && !JSTokenTypes.ACCESS_MODIFIERS.contains(child.getElementType())) {
          offset = child.getStartOffset();
          beforeModifier = true;
          break;
        }
      }
      // When no such modifier exists but the list has text (only access keywords or decorators),
      // static is appended after the list with a leading space: private foo() becomes private
      // static foo(). An empty list keeps its start offset and the text "static ".
      if (!beforeModifier && attributeList.getTextLength() > 0) {
        offset = attributeList.getTextRange().getEndOffset();
        text = " static";
      }
    }
    document.insertString(offset, text);
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
