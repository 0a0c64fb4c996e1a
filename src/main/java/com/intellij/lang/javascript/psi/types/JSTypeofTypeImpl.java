package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType;
import com.intellij.openapi.util.Segment;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The TypeScript type query {@code typeof expr} for an expression that is no plain name: the type the expression evaluates to,
 * the expression kept by its text range.
 */
public final class JSTypeofTypeImpl extends JSStubBasedExpressionType {
  public JSTypeofTypeImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    super(expression, source);
  }

  private JSTypeofTypeImpl(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(range, source);
  }

  /** Read back by the type serializer: the text range. */
  public JSTypeofTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    return "typeof ";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeofTypeImpl(myRange, source);
  }
}
