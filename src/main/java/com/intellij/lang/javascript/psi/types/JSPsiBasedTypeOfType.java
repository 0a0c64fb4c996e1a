package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/**
 * The type of a piece of code (an expression, a variable or an object literal's property) as the type evaluator finds it; it
 * is always evaluated before use. So is kept the type of an argument expression of a call, evaluated only when the type is
 * substituted, that is when inference needs it (a function expression's type may depend on the parameter type it is matched
 * against).
 */
public final class JSPsiBasedTypeOfType extends JSStubBasedExpressionType implements JSEvaluableOnlyType {
  public JSPsiBasedTypeOfType(@NotNull PsiElement element) {
    this(element.getTextRange(), JSTypeSourceFactory.createTypeSource(element, false));
  }

  private JSPsiBasedTypeOfType(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(range, source);
  }

  /**
   * How argument types are made from the argument expressions of a call: evaluated at once, or, in a contextual evaluation
   * against overloads (where an argument's type may differ from one overload to the next), each kept as the type of its
   * expression to be evaluated against the overload; an argument whose type cannot be found at once is kept so too.
   */
  public static @NotNull Function<? super JSExpression, ? extends JSType> getArgumentTypeFactory(boolean isContextualWithOverloads) {
    if (isContextualWithOverloads) return JSPsiBasedTypeOfType::new;
    return expression -> {
      JSType type = JSResolveUtil.getExpressionJSType(expression);
      return type != null ? type : new JSPsiBasedTypeOfType(expression);
    };
  }

  /** The code the type is of; null where it is not found at its place any more. */
  public @Nullable PsiElement getElement() {
    return findElementToProcess(myRange);
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSExpression || element instanceof JSVariable || element instanceof JSProperty;
  }

  @Override
  protected String getPrefix() {
    return "#typeof";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSPsiBasedTypeOfType(myRange, source);
  }
}
