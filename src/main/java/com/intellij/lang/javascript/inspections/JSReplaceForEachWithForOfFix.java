/*
 * Checks for a qualified call with exactly one function argument that stands as a statement by
 * itself. It builds a for-of loop from the callback's first parameter, the call's qualifier and
 * the callback's body, then replaces the statement's text in the document and commits it. Any
 * other shape leaves the code unchanged.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Rewrites {@code items.forEach(item => body)} as {@code for (const item of items) body}.
 */
public class JSReplaceForEachWithForOfFix implements LocalQuickFix {
  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.replace.for.each.with.for.of");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    JSCallExpression call = PsiTreeUtil.getNonStrictParentOfType(descriptor.getPsiElement(), JSCallExpression.class);
    // Only a call that makes up a whole expression statement is rewritten, because the statement's
    // text range is what gets replaced.
    if (call == null || !(call.getParent() instanceof JSExpressionStatement statement)) return;
    JSExpression[] arguments = call.getArguments();
    if (!(call.getMethodExpression() instanceof JSReferenceExpression method) || method.getQualifier() == null ||
        arguments.length != 1 || !(arguments[0] instanceof JSFunction callback)) {
      return;
    }
    JSParameterListElement[] parameters = callback.getParameters();
    // With no parameters the loop variable is named item; any parameters after the first are
    // dropped.
    String item = parameters.length > 0 ? parameters[0].getName() : "item";
    JSBlockStatement block = callback.getBlock();
    String body;
    if (block != null) {
      body = block.getText();
    }
    else {
      JSExpression expression = PsiTreeUtil.getChildOfType(callback, JSExpression.class);
      if (expression == null) return;
      // An expression body becomes a block, so x => log(x) gives a block holding log(x) plus the
      // code style's semicolon.
      body = "{\n  " + expression.getText() + JSCodeStyleSettings.getSemicolon(call) + "\n}";
    }
    Document document = PsiDocumentManager.getInstance(project).getDocument(call.getContainingFile());
    if (document == null) return;
    // The statement's range includes its own semicolon, so items.forEach(x => log(x)); becomes for
    // (const x of items) followed by that block, with nothing left behind.
    document.replaceString(statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(),
                           "for (const " + item + " of " + method.getQualifier().getText() + ") " + body);
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
