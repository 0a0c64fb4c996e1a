/*
 * Narrows the type of a guarded JavaScript element along control flow by reusing the TypeScript
 * guard and swapping in JavaScript-specific narrowing operations. Each factory method gets the
 * previous operation in a chain and returns either a new operation wrapping it or that same
 * previous operation, which means no narrowing at that step. Call-expression narrowing first tries
 * a hasOwnProperty check on the guarded element and uses the inherited logic only when that check
 * yields nothing. Return-based narrowing is switched off here, and truthiness, assignment and
 * discriminant-equality narrowing use JavaScript operation classes.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByHasOwnPropertyCallOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByAssignmentOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaScriptTypeGuard extends TypeScriptTypeGuard {
  public JavaScriptTypeGuard(@NotNull PsiElement element) {
    super(element);
  }

  /**
   * True only for an unqualified reference such as `x`, never for `a.b`, and only when the
   * resolved target is not a JSTypeOwner (null included) or is a type owner whose
   * requiresTypeChecking is false.
   */
  public static boolean useAutoVariableType(@NotNull PsiElement element, @Nullable PsiElement resolved) {
    return element instanceof JSReferenceExpression && ((JSReferenceExpression)element).getQualifier() == null &&
           (!(resolved instanceof JSTypeOwner) || !((JSTypeOwner)resolved).requiresTypeChecking());
  }

  @NotNull
  @Override
  protected TypeScriptNarrowTypeByDiscriminantEqualityOperation createNarrowTypeByDiscriminatorEqualityOperation(@NotNull JSTypeOperation prev,
                                                                                                                 IElementType operation,
                                                                                                                 JSExpression discriminant,
                                                                                                                 String property,
                                                                                                                 boolean strict, boolean positive) {
    // The JavaScript class is returned where the TypeScript type is declared, so it must extend
    // TypeScriptNarrowTypeByDiscriminantEqualityOperation; all six arguments are forwarded
    // unchanged.
    return new JSNarrowTypeByDiscriminantEqualityOperation(prev, operation, discriminant, property, strict, positive);
  }

  @NotNull
  @Override
  protected JSTypeOperation createReturnOperation(@NotNull JSTypeOperation prev, @NotNull JSCallExpression expr) {
    // Handing back prev adds no step to the chain, so a call here never narrows the type.
    return prev;
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prevOp,
                                                                  @NotNull JSCallExpression expr,
                                                                  boolean positive,
                                                                  boolean assert_) {
    JSTypeOperation operation = createNarrowForHasOwnProperty(prevOp, expr, positive);
    // The identity check works because every path that rejects the call in
    // createNarrowForHasOwnProperty returns the very same prevOp object.
    if (operation == prevOp) {
      operation = super.createNarrowByCallExpressionOperation(prevOp, expr, positive, assert_);
    }
    return operation;
  }

  @NotNull
  private JSTypeOperation createNarrowForHasOwnProperty(@NotNull JSTypeOperation prevOp,
                                                        @NotNull JSCallExpression expr,
                                                        boolean positive) {
    // Only the positive branch narrows; the else branch of `if (x.hasOwnProperty("a"))` keeps the
    // previous operation.
    if (!positive) return prevOp;

    JSExpression[] argumentList = expr.getArguments();
    // A call with zero arguments or with two or more arguments is not treated as a property check.
    if (argumentList.length != 1) return prevOp;

    final JSExpression onlyArgument = argumentList[0];
    // The property name must be known statically, so `x.hasOwnProperty(key)` with a variable
    // argument is rejected.
    if (!(onlyArgument instanceof JSLiteralExpression && ((JSLiteralExpression)onlyArgument).isStringLiteral())) return prevOp;

    final JSExpression callExpr = expr.getMethodExpression();
    if (!(callExpr instanceof JSReferenceExpression)) return prevOp;

    final @Nullable String referenceName = ((JSReferenceExpression)callExpr).getReferenceName();
    if (!"hasOwnProperty".equals(referenceName)) return prevOp;
    JSExpression qualifier = ((JSReferenceExpression)callExpr).getQualifier();
    // The call's qualifier must match the guarded element: `x.hasOwnProperty("a")` narrows x but
    // adds nothing when guarding y.
    if (!isMatchingReference(myElement, qualifier)) return prevOp;

    String propertyName = ((JSLiteralExpression)onlyArgument).getStringValue();
    // Empty or whitespace-only names such as "" or "  " give no narrowing.
    if (StringUtil.isEmptyOrSpaces(propertyName)) return prevOp;

    // The literal itself is passed along with its string value as the source element of the new
    // step.
    return new JSNarrowTypeByHasOwnPropertyCallOperation(prevOp, propertyName, onlyArgument);
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prevOp,
                                                                              @NotNull JSReferenceExpression expression,
                                                                              boolean eliminate) {
    String referenceName = expression.getReferenceName();
    // An expression without a reference name cannot serve as a discriminant, so the chain is left
    // as is.
    if (referenceName == null) return prevOp;
    // The final flag records whether the expression sits in an elvis or optional chain, as
    // reported by JSPsiImplUtils.
    return new JavaScriptNarrowTypeByDiscriminantTruthinessOperation(prevOp, referenceName, expression, eliminate,
                                                                     JSPsiImplUtils.isElvisOrInOptChain(expression));
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByAssigmentOperation(@NotNull JSTypeOperation prev,
                                                                 @NotNull PsiElement declarationPlace,
                                                                 @NotNull ReadWriteAccessDetector.Access access,
                                                                 boolean hasCircularRefInInitializer,
                                                                 boolean hasNextSimpleAssignment,
                                                                 boolean hasCircularThisPropertyAssignments) {
    // All three circularity and assignment flags are forwarded unchanged to the JavaScript
    // assignment operation.
    return new JavaScriptNarrowTypeByAssignmentOperation(prev,
                                                         declarationPlace,
                                                         access,
                                                         hasCircularRefInInitializer,
                                                         hasNextSimpleAssignment,
                                                         hasCircularThisPropertyAssignments);
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prev,
                                                                 @NotNull PsiElement reversedOperand,
                                                                 @NotNull String propertyName,
                                                                 boolean positive) {
    // Delegates directly to the superclass, so `in`-keyword narrowing behaves the same as in the
    // TypeScript guard.
    return super.createNarrowTypeByInKeywordOperation(prev, reversedOperand, propertyName, positive);
  }

}
