/*
 * Defines the destructAll postfix template. It turns an expression statement into a let
 * declaration and then destructures it with nested patterns. The constructor's selector offers
 * every expression at the caret that passes canDestruct, and only in dialects with let. The
 * handler built by doCreateHandler first introduces a variable under a fixed placeholder name. Its
 * afterIntroduce callback then runs the destructuring intention on the same file and editor to
 * replace that declaration with a pattern. Tests get this same handler, so they exercise the real
 * flow.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.intentions.destructuring.JSGenerateDestructuringPatternIntention;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSNoBalloonIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSDestructAllPostfixTemplate extends JSIntroduceVarPostfixTemplate {
  @NonNls
  private final static String TEMP_VAR_NAME = "_tmp_webstorm_";

  public JSDestructAllPostfixTemplate() {
    // The second argument is the example text shown for the template. The selector filters
    // candidates through canDestruct and is gated on LET_DEFINITIONS.
    super("destructAll", "let {x: [first, second]} = {x: [1, 2]}", JSPostfixTemplateUtils.selectorWithFeature(
      JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(JSDestructAllPostfixTemplate::canDestruct),
      JSLanguageFeature.LET_DEFINITIONS, null));
  }

  /**
   * An element qualifies only if it is an expression standing alone as a statement and it is not a
   * reference in a strict type context. Its expanded type must also be one the intention accepts.
   * The true flag differs from the destruct template, which passes false.
   */
  private static boolean canDestruct(final PsiElement element) {
    if (!(element instanceof JSExpression)) {
      return false;
    }
    if (!(element.getParent() instanceof JSExpressionStatement)) {
      return false;
    }
    if (element instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)element)) {
      return false;
    }
    // The type is expanded and optimized recursively before the check, so isApplicableType sees
    // the expanded form.
    final JSType elementType =
      TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType((JSExpression)element));
    return JSGenerateDestructuringPatternIntention.isApplicableType(elementType, true);
  }


  @NotNull
  @Override
  protected Settings.IntroducedVarType getIntroduceVarType() {
    return Settings.IntroducedVarType.LET;
  }

  @NotNull
  @Override
  protected JSNoBalloonIntroduceVariableHandler createHandler(final PsiElement context,
                                                              final Editor editor) {
    return doCreateHandler(context, editor);
  }

  @NotNull
  private JSNoBalloonIntroduceVariableHandler doCreateHandler(PsiElement context, Editor editor) {
    // The file and project are read once here and captured by the anonymous handler for use in
    // afterIntroduce.
    final PsiFile file = context.getContainingFile();
    Project project = context.getProject();
    return new JSNoBalloonIntroduceVariableHandler() {
      @Override
      protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement selectedExpression) {
        // Routing through the outer method keeps the declaration kind the same as
        // getIntroduceVarType, which is let.
        return JSDestructAllPostfixTemplate.this.getIntroduceVarType();
      }

      @Override
      @NotNull
      protected Expression createCustomTemplateExpression(PsiElement selectedElement) {
        // A constant name means no name suggestion is offered and the placeholder goes in as is.
        return new ConstantNode(TEMP_VAR_NAME);
      }

      @Override
      protected void afterIntroduce(boolean forJsx, JSElement initialElement, Editor editor) {
        JSGenerateDestructuringPatternIntention intention = new JSGenerateDestructuringPatternIntention();
        // This runs only after the variable exists, so the intention can rewrite the new
        // declaration in this editor.
        intention.invoke(project, editor, file);
      }
    };
  }

  @Override
  protected JSIntroduceVariableHandler getMockHandlerForTestMode(PsiElement context, Editor editor) {
    return doCreateHandler(context, editor);
  }
}
