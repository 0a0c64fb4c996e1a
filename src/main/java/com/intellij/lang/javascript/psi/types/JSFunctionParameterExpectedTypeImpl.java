/*
 * A deferred expected type for the argument at a given index of a call-like expression. It stores
 * the source, the call's text range, the index and a kind. On substitution it finds the element at
 * that range again and asks ExpectedTypeEvaluator for the parameter type. If no call-like element
 * is found there, it falls back to the any type. evaluate contributes no task, so the value comes
 * only through substitution.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSFunctionParameterExpectedTypeImpl extends JSEvaluableTypeBase implements JSTypeWithIncompleteSubstitution,
                                                                                              JSEvaluableOnlyType {

  private final int myIndex;
  private final JSExpectedTypeKind myKind;

  public JSFunctionParameterExpectedTypeImpl(@NotNull JSCallLikeExpression expression, int index, @NotNull JSExpectedTypeKind kind) {
    // The text range is kept so the call can be located again later, rather than holding on to the
    // expression itself.
    this(JSTypeSourceFactory.createTypeSource(expression, true), expression.getTextRange(), index, kind);
  }

  JSFunctionParameterExpectedTypeImpl(@NotNull JSTypeSource source,
                                      @NotNull Segment range,
                                      int index,
                                      JSExpectedTypeKind kind) {
    super(source, range);
    myIndex = index;
    myKind = kind;
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    JSType substituted = substitute();
    // A result of this means substitution did not resolve. It is turned into the any type so that
    // callers of substituteCompletely never get this placeholder back.
    return substituted == this ? JSAnyType.get(getSource()) : substituted;
  }

  @Override
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement toProcess = findElementToProcess(myRange);
    // The element found at the stored range may no longer be a call-like expression; in that case
    // the any type is returned instead of a parameter type.
    if (!(toProcess instanceof JSCallLikeExpression callLikeExpression)) return JSAnyType.get(getSource());
    return ExpectedTypeEvaluator.handleFunctionCallType(callLikeExpression, myIndex, myKind);
  }

  @Override
  protected int hashCodeImpl() {
    // Index and kind are mixed into the base hash and checked in equivalence, so different
    // parameters of the same call stay distinct.
    return Objects.hash(super.hashCodeImpl(), myIndex, myKind);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSFunctionParameterExpectedTypeImpl other = (JSFunctionParameterExpectedTypeImpl)type;
    return myIndex == other.myIndex && myKind == other.myKind &&
           super.isEquivalentToWithSameClass(type, context, allowResolve);
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    // Restricts the elements the base class accepts to call-like expressions, the same test
    // substituteImpl applies.
    return element instanceof JSCallLikeExpression;
  }

  @Override
  protected String getPrefix() {
    return "#cfparam";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    PsiFile scope = getSource().getScope();
    assert scope != null;
    // Only the source is replaced; range, index and kind are copied as they are.
    return new JSFunctionParameterExpectedTypeImpl(source, myRange, myIndex, myKind);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // No evaluation work is scheduled here; the type is produced through substituteImpl.
    return JSEvaluationTasks.EMPTY;
  }
}
