package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The checks of conditions that the type guards read: signs, typeof expressions, string literals.
 */
public final class JSTypeGuardChecker {
  /** What a read `x.y` proves of x. */
  public static final Set<TypeDecoration> NOTNULL_NOTUNDEFINED = EnumSet.of(TypeDecoration.NOT_NULL, TypeDecoration.NOT_UNDEFINED);

  private JSTypeGuardChecker() {
  }

  /**
   * `!=` and `!==`: the check holds where the sides differ.
   */
  public static boolean isNegativeSign(@NotNull IElementType sign) {
    return sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ;
  }

  /**
   * The expression where it is `typeof operand`; null otherwise.
   */
  public static @Nullable JSPrefixExpression getTypeOfPrefixExpression(@Nullable JSExpression expression) {
    return expression instanceof JSPrefixExpression && ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD
           ? (JSPrefixExpression)expression
           : null;
  }

  public static boolean isStringLiteralExpression(@Nullable JSExpression expression) {
    return expression instanceof JSLiteralExpression && ((JSLiteralExpression)expression).isStringLiteral();
  }
}
