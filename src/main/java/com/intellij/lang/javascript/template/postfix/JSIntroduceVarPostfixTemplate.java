/*
 * Implements the var, let and const postfix templates by driving the Introduce Variable
 * refactoring. The selector offers the expressions that end at the caret. On expansion the chosen
 * expression is selected in the editor, the handler runs on that selection with the declaration
 * kind forced, and then the selection is cleared. The public constructor derives the key, example
 * and dialect check from the declaration kind, while the protected one lets subclasses supply
 * their own selector.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSNoBalloonIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Declares a variable initialized with the expression before the caret ({@code .var}, {@code .let}, {@code .const}),
 * through Introduce Variable without asking.
 */
public class JSIntroduceVarPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  private final Settings.IntroducedVarType myVarType;

  public JSIntroduceVarPostfixTemplate(@NotNull Settings.IntroducedVarType varType) {
    // Example: LET gives the key "let" and the example "let name = expr", and the template is
    // offered only where the dialect has let definitions. VAR passes a null feature, so it is
    // offered in every dialect; DEFAULT_FILTER keeps this expressions out.
    super(varType.name().toLowerCase(Locale.ROOT), varType.name().toLowerCase(Locale.ROOT) + " name = expr",
          JSPostfixTemplateUtils.selectorWithFeature(
            JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(JSPostfixTemplateUtils.DEFAULT_FILTER),
            varType == Settings.IntroducedVarType.LET ? JSLanguageFeature.LET_DEFINITIONS
            : varType == Settings.IntroducedVarType.CONST ? JSLanguageFeature.CONST_DEFINITIONS : null, null));
    myVarType = varType;
  }

  protected JSIntroduceVarPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
    // Subclasses built through this constructor have no declaration kind of their own.
    myVarType = null;
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    // Under unit tests the handler comes from getMockHandlerForTestMode, which subclasses can
    // replace.
    JSIntroduceVariableHandler handler = ApplicationManager.getApplication().isUnitTestMode()
                                         ? getMockHandlerForTestMode(expression, editor)
                                         : createHandler(expression, editor);
    TextRange range = expression.getTextRange();
    // The handler works on the editor selection, so the expression must be selected first; the
    // selection is removed afterwards so the editor is not left with it.
    editor.getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());
    handler.invoke(expression.getProject(), editor, expression.getContainingFile(), null);
    editor.getSelectionModel().removeSelection();
  }

  @NotNull
  protected Settings.IntroducedVarType getIntroduceVarType() {
    return myVarType;
  }

  @NotNull
  protected JSNoBalloonIntroduceVariableHandler createHandler(final PsiElement context, final Editor editor) {
    // Only the default declaration kind is overridden, so the refactoring uses this template's
    // kind without asking; the context and editor arguments go unused.
    return new JSNoBalloonIntroduceVariableHandler() {
      @Override
      protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement selectedExpression) {
        return getIntroduceVarType();
      }
    };
  }

  /** The handler used under tests; the one of {@link #createHandler} unless a template needs another. */
  protected JSIntroduceVariableHandler getMockHandlerForTestMode(PsiElement context, Editor editor) {
    return createHandler(context, editor);
  }
}
