/*
 * Inlines a JavaScript variable or field in three steps. First, handleVariable refuses a variable
 * with no initializer: it shows a hint and returns null, so nothing is built. Second,
 * doInlineUsage rereads the initializer on each call and hands its text to replaceWithCopy, which
 * adds parentheses where precedence could change. Third, removeDefinition deletes the declaration,
 * cutting one variable out of a multi-variable statement by finding a neighbouring comma.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inlines a variable or field: each usage is replaced by a copy of its initializer, then the declaration is removed.
 */
class JSVarOrFieldInliner extends JSInlineHandler.Inliner {
  /**
   * The same element that is passed to the base class as the declaration; its initializer is the
   * text every usage receives.
   */
  private final @NotNull JSVariable myVariable;
  private final @NotNull MySettings mySettings;

  JSVarOrFieldInliner(@NotNull JSVariable variable, @NotNull MySettings settings) {
    super(variable);
    myVariable = variable;
    mySettings = settings;
  }

  /**
   * Adds nothing to the base settings; it only gives the settings that handleVariable returns a
   * type of their own.
   */
  static class MySettings extends JSInlineHandler.Settings {
    MySettings(NotNullLazyValue<Collection<PsiReference>> deferredUsages, boolean invokedOnReference) {
      super(deferredUsages, invokedOnReference);
    }
  }

  /** The settings for inlining the variable; null, with the reason shown, where it has no initializer to inline. */
  static @Nullable JSInlineHandler.Settings handleVariable(@NotNull JSVariable variable,
                                                          @Nullable Editor editor,
                                                          @Nullable PsiReference invocationReference,
                                                          @NotNull NotNullLazyValue<Collection<PsiReference>> usages,
                                                          boolean invokedOnReference) {
    // Without an initializer there is nothing to copy, so the refactoring stops here rather than
    // leaving usages with no value.
    if (variable.getInitializer() == null) {
      JSInlineHandler.showErrorHint(variable, editor, JavaScriptBundle.message("javascript.refactoring.cannot.inline.variable.without.initializer", variable.getName()));
      return null;
    }
    return new MySettings(usages, invokedOnReference);
  }

  @Override
  @NotNull JSInlineHandlerResult doInlineUsage(@NotNull JSReferenceExpression reference) {
    JSExpression initializer = myVariable.getInitializer();
    // Returning EMPTY leaves the reference as it is.
    if (initializer == null) return JSInlineHandlerResult.EMPTY;
    return new JSInlineHandlerResult(replaceWithCopy(reference, initializer));
  }

  /** Puts a copy of the expression in place of the reference, in parentheses where it is no primary expression and stands inside another. */
  static @NotNull JSExpression replaceWithCopy(@NotNull JSExpression reference, @NotNull JSExpression expression) {
    String text = expression.getText();
    // For example, inlining v = a + b into x * v gives x * (a + b); unwrapped, the text would
    // parse as x * a + b. Where the reference's parent is no expression, the text goes in
    // unwrapped.
    if (!isPrimary(expression) && reference.getParent() instanceof JSExpression) text = "(" + text + ")";
    // The new expression is parsed in the reference's context, and the node returned is the
    // replacement, not the old reference.
    return JSChangeUtil.replaceExpression(reference, JSPsiElementFactory.createJSExpression(text, reference));
  }

  /**
   * These kinds are treated as self-contained and never wrapped; any other kind, such as a binary
   * or conditional expression, is wrapped when nested.
   */
  static boolean isPrimary(@NotNull JSExpression expression) {
    return expression instanceof JSLiteralExpression || expression instanceof JSReferenceExpression ||
           expression instanceof JSCallExpression || expression instanceof JSParenthesizedExpression ||
           expression instanceof JSArrayLiteralExpression || expression instanceof JSObjectLiteralExpression ||
           expression instanceof JSThisExpression;
  }

  @Override
  void removeDefinition(@NotNull PsiElement element) {
    removeVariable(element);
  }

  /** Removes the variable: its whole statement where it is the statement's only variable, else the variable with the comma before it (after it, for the first). */
  static void removeVariable(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // A lone variable takes its statement with it: var a = 1; vanishes entirely and the code
    // around it is reformatted.
    if (element instanceof JSVariable && parent instanceof JSVarStatement && ((JSVarStatement)parent).getVariables().length == 1) {
      JSInlineHandler.deleteElementWithReformat(parent);
      return;
    }
    // The comma before is preferred. Removing b from var a = 1, b = 2 deletes ", b = 2". Only a
    // first variable, which has no comma before it, uses the comma after.
    PsiElement before = element instanceof JSVariable && parent instanceof JSVarStatement ? findComma(element, false) : null;
    PsiElement after = element instanceof JSVariable && parent instanceof JSVarStatement && before == null ? findComma(element, true) : null;
    if (before != null) {
      // ", b = 1" after another variable
      parent.deleteChildRange(before, element);
    }
    else if (after != null) {
      // "a = 1, " before another variable
      PsiElement last = after.getNextSibling() instanceof PsiWhiteSpace ? after.getNextSibling() : after;
      parent.deleteChildRange(element, last);
    }
    else {
      // Reached for anything that is not a variable in a var statement, or where no comma is found
      // on either side.
      JSInlineHandler.deleteElementWithReformat(element);
    }
  }

  private static @Nullable PsiElement findComma(@NotNull PsiElement element, boolean forward) {
    PsiElement sibling = forward ? element.getNextSibling() : element.getPrevSibling();
    while (sibling instanceof PsiWhiteSpace) sibling = forward ? sibling.getNextSibling() : sibling.getPrevSibling();
    // A null sibling means the variable sits at the edge of its parent, so no comma is reported.
    return sibling != null && sibling.getNode().getElementType() == JSTokenTypes.COMMA ? sibling : null;
  }
}
