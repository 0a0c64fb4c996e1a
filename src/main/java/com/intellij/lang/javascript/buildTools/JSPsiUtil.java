package com.intellij.lang.javascript.buildTools;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the build tools' file readers ask of a call's arguments and of object literals.
 */
public final class JSPsiUtil {
  private JSPsiUtil() {
  }

  public static @Nullable JSProperty findPropertyByName(@Nullable JSObjectLiteralExpression objectLiteral, @NotNull String name) {
    return objectLiteral != null ? objectLiteral.findProperty(name) : null;
  }

  /** The first argument when it is a string literal. */
  public static @Nullable JSLiteralExpression getFirstArgumentAsStringLiteral(@Nullable JSArgumentList argumentList) {
    JSExpression first = getFirstArgument(argumentList);
    return first instanceof JSLiteralExpression literal && literal.isStringLiteral() ? literal : null;
  }

  public static @Nullable JSObjectLiteralExpression getFirstArgumentAsObjectLiteral(@Nullable JSArgumentList argumentList) {
    return getFirstArgument(argumentList) instanceof JSObjectLiteralExpression objectLiteral ? objectLiteral : null;
  }

  /** The value of the first argument when it is a string literal. */
  public static @Nullable String getFirstArgumentAsString(@Nullable JSArgumentList argumentList) {
    JSLiteralExpression literal = getFirstArgumentAsStringLiteral(argumentList);
    return literal != null ? getStringLiteralValue(literal) : null;
  }

  /** The unquoted value of a string literal; null for other literals. */
  public static @Nullable String getStringLiteralValue(@NotNull JSLiteralExpression literal) {
    return literal.getStringValue();
  }

  private static @Nullable JSExpression getFirstArgument(@Nullable JSArgumentList argumentList) {
    if (argumentList == null) return null;
    JSExpression[] arguments = argumentList.getArguments();
    return arguments.length > 0 ? arguments[0] : null;
  }
}
