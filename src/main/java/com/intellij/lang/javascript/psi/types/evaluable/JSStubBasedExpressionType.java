/*
 * Stands for the type of an expression recorded in a stub as a text range. It finds the expression
 * again at substitution and asks the resolver for its type. Like the returned-expression type, it
 * serializes only the range through its base class and adds no evaluation task. The class is not
 * final, and the protected range constructor lets a subclass build on the same range lookup.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of an expression kept in a stub by its text range: what the expression found again at the range evaluates to;
 * any where no expression is there any more.
 */
public class JSStubBasedExpressionType extends JSEvaluableTypeBase {
  public JSStubBasedExpressionType(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    this(expression.getTextRange(), source);
  }

  /**
   * Used by copyWithNewSource to carry the range unchanged.
   */
  protected JSStubBasedExpressionType(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(source, range);
  }

  /** Read back by the type serializer: the text range. */
  public JSStubBasedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    // Prefix of the type text built from the stored range.
    return "#expr";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    // Only an expression qualifies as the element found at the range.
    return element instanceof JSExpression;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement expression = findElementToProcess(myRange);
    // A missing or non-expression element at the range leaves the type null, which becomes any
    // below.
    JSType type = expression instanceof JSExpression ? JSResolveUtil.getExpressionJSType((JSExpression)expression) : null;
    // If the resolver answers with this very instance, substitution would give back itself; any is
    // returned instead.
    return type != null && type != this ? type : JSAnyType.get(getSource());
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // The value comes from substituteImpl.
    return JSEvaluationTasks.EMPTY;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps the range, so it locates the same expression.
    return new JSStubBasedExpressionType(myRange, source);
  }
}
