/*
 * Models the TypeScript never type as a primitive type whose keyword text is never, which the base
 * class appends when it builds type text. Instances carry only a source and a type context, and a
 * copy keeps the context while it swaps the source.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The TypeScript type never; see {@link TypeScriptNeverType}.
 */
public class TypeScriptNeverTypeImpl extends JSPrimitiveTypeImpl implements TypeScriptNeverType {
  public TypeScriptNeverTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public TypeScriptNeverTypeImpl(@NotNull JSTypeSource source) {
    // Uses the default type context, JSTypeContext.INSTANCE.
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public TypeScriptNeverTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "never";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the copy keeps this instance's type context.
    return new TypeScriptNeverTypeImpl(source, getTypeContext());
  }
}
