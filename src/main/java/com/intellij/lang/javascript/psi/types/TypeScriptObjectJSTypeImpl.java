package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The TypeScript keyword type {@code object} (any non-primitive value), as the TypeScript compiler reports it.
 */
public final class TypeScriptObjectJSTypeImpl extends JSObjectType {
  public TypeScriptObjectJSTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  /** Read back by the type serializer. */
  public TypeScriptObjectJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "object";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptObjectJSTypeImpl(source, getTypeContext());
  }
}
