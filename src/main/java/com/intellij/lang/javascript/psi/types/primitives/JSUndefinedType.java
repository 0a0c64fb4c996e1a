/*
 * Models the type of the value undefined as a primitive type whose keyword text is undefined,
 * which the base class appends when it builds type text. A copy made for a new source keeps the
 * original type context.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type of the value undefined.
 */
public class JSUndefinedType extends JSPrimitiveTypeImpl {
  public JSUndefinedType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public JSUndefinedType(@NotNull JSTypeSource source) {
    // Uses the default type context, JSTypeContext.INSTANCE.
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public JSUndefinedType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "undefined";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the copy keeps this instance's type context.
    return new JSUndefinedType(source, getTypeContext());
  }
}
