/*
 * Defines the destruct postfix template. It turns an expression statement into a let declaration
 * whose left side is an empty object or array pattern and leaves the caret inside it. The selector
 * offers expressions at the caret that pass canDestruct. The handler introduces a variable under a
 * placeholder name, and afterIntroduce finds that variable and checks its type. It then swaps the
 * placeholder text for "[]" or "{}" and records where it did so in markerOffset.
 * getCustomFinalOffset reads markerOffset, so the final caret position depends on afterIntroduce
 * having run first.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.intentions.destructuring.JSGenerateDestructuringPatternIntention;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSNoBalloonIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDestructPostfixTemplate extends JSIntroduceVarPostfixTemplate {
  @NonNls
  private final static String TEMP_VAR_NAME = "_tmp_webstorm_";

  public JSDestructPostfixTemplate() {
    super("destruct", "let {} = expr", JSPostfixTemplateUtils.selectorWithFeature(
      JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(JSDestructPostfixTemplate::canDestruct),
      JSLanguageFeature.LET_DEFINITIONS, null));
  }

  /**
   * Checks run cheapest first: the element must be an expression, its parent an expression
   * statement, and it must not be a reference in a strict type context. Only then is the type
   * resolved.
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
    final JSType elementType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType((JSExpression)element));
    // Array types are accepted here before the general check, which receives false rather than the
    // true used by destructAll.
    if (elementType instanceof JSArrayType) {
      return true;
    }
    return JSGenerateDestructuringPatternIntention.isApplicableType(elementType, false);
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
    final PsiFile file = context.getContainingFile();
    return new JSNoBalloonIntroduceVariableHandler() {
      // Holds the document offset of the replaced placeholder, or -1 until afterIntroduce has set
      // it.
      int markerOffset = -1;

      @Override
      protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement selectedExpression) {
        return JSDestructPostfixTemplate.this.getIntroduceVarType();
      }

      @Override
      @NotNull
      protected Expression createCustomTemplateExpression(PsiElement selectedElement) {
        return new ConstantNode(TEMP_VAR_NAME);
      }

      @Override
      protected void afterIntroduce(boolean forJsx, JSElement initialElement, Editor editor) {
        // The caret element must exist, since requireNonNull throws otherwise; findVariable then
        // climbs one level to the declared variable.
        PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
        final JSVariable var = findVariable(Objects.requireNonNull(element));
        // The variable's type decides the bracket kind below. A missing variable reaches
        // getElementType as null.
        final JSType type = JSResolveUtil.getElementJSType(var);
        // The search covers the whole document text and takes the first occurrence of the
        // placeholder, not one tied to the variable found above.
        markerOffset = StringUtil.indexOf(editor.getDocument().getCharsSequence(), TEMP_VAR_NAME);
        // Tuple and array types get "[]" and anything else gets "{}". The placeholder has the same
        // text length as the replaced range, so the range is [markerOffset, markerOffset + 14).
        editor.getDocument().replaceString(markerOffset,
                                           markerOffset + TEMP_VAR_NAME.length(),
                                           type instanceof JSTupleType || type instanceof JSArrayType ? "[]" : "{}"
        );
        // The completion popup is scheduled so members can be suggested inside the fresh pattern.
        // This throws if the editor has no project.
        AutoPopupController.getInstance(Objects.requireNonNull(editor.getProject())).scheduleAutoPopup(editor);
      }

      @Override
      protected int getCustomFinalOffset() {
        // This points the caret between the two brackets. If "{}" was placed at offset 10, the
        // caret lands at 11. Before afterIntroduce runs, the result is 0.
        return markerOffset + 1;
      }
    };
  }

  @Nullable
  private static JSVariable findVariable(@NotNull PsiElement initialElement) {
    final PsiElement parent = initialElement.getParent();
    if (parent instanceof JSVarStatement) {
      //noinspection ConstantConditions
      return ArrayUtil.getFirstElement(((JSVarStatement)parent).getVariables());
    }
    else if (parent instanceof JSVariable) {
      return ((JSVariable)parent);
    }
    return null;
  }

  @Override
  protected JSIntroduceVariableHandler getMockHandlerForTestMode(PsiElement context, Editor editor) {
    return doCreateHandler(context, editor);
  }

}
