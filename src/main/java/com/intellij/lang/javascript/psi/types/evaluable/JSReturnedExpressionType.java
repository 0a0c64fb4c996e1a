/*
 * Defers a function's inferred return type by keeping only the function's text range, which the
 * base class serializes; the function is found again at that range during substitution.
 * Substitution collects one type per value-returning return statement that belongs directly to the
 * function and unions them, with any standing in for expressions of unknown type. evaluate adds no
 * task, so all the work happens when the type is substituted.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The inferred return type of a function without a declared one, the function kept by its text range: the union of the types
 * of the expressions its own return statements give (those of nested functions not counted); void where none gives a value.
 */
public final class JSReturnedExpressionType extends JSEvaluableTypeBase {
  public JSReturnedExpressionType(@NotNull JSFunction function, @NotNull JSTypeSource source) {
    // Captures the range at construction; if no function is found at it later, substitution gives
    // any.
    this(function.getTextRange(), source);
  }

  /**
   * Shared by the public constructor and copyWithNewSource so a copy keeps the same range.
   */
  private JSReturnedExpressionType(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(source, range);
  }

  /** Read back by the type serializer: the text range. */
  public JSReturnedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    // Prefix of the type text built from the stored range; the postfix below is empty.
    return "#returns";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    // Only a function qualifies as the element found at the stored range.
    return element instanceof JSFunction;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement function = findElementToProcess(myRange);
    // No function at the range gives any, not void, since nothing is known about what it returns.
    if (function == null) return JSAnyType.get(getSource());
    List<JSType> returned = new ArrayList<>();
    // The search descends through the whole subtree, nested functions included, which is why
    // ownership is checked below.
    for (JSReturnStatement statement : PsiTreeUtil.findChildrenOfType(function, JSReturnStatement.class)) {
      JSExpression expression = statement.getExpression();
      // A bare `return;` adds nothing. In `function f() { function g() { return "s"; } return 1;
      // }`, the nearest function around the "s" return is g, so only 1 counts for f.
      if (expression == null || PsiTreeUtil.getParentOfType(statement, JSFunction.class) != function) continue;
      JSType type = JSResolveUtil.getExpressionJSType(expression);
      // An expression whose type cannot be found adds any to the union instead of being dropped.
      returned.add(type != null ? type : JSAnyType.get(getSource()));
    }
    // `return 1; return "a";` gives a union of number and string; a function with only bare
    // returns, or none, gives void.
    return returned.isEmpty() ? JSNamedTypeFactory.createVoidType(getSource()) : JSCompositeTypeFactory.createUnionType(getSource(), returned);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // The value comes from substituteImpl.
    return JSEvaluationTasks.EMPTY;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps the same range, so it finds the same function again.
    return new JSReturnedExpressionType(myRange, source);
  }
}
