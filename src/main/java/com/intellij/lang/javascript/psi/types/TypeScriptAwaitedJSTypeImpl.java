package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The TypeScript type {@code Awaited<T>}: once T is known, the value a promise of that type (nested ones too) resolves to;
 * any other type is its own result.
 */
public final class TypeScriptAwaitedJSTypeImpl extends JSOperandTypeBase {
  public TypeScriptAwaitedJSTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the awaited type.
   */
  public TypeScriptAwaitedJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return JSUnwrapPromiseType.unwrapPromise(type);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Awaited<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new TypeScriptAwaitedJSTypeImpl(type, source);
  }
}
