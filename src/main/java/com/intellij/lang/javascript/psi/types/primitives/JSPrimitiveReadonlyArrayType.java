/*
 * Models the untyped ReadonlyArray as a primitive type with no element type, whose keyword text
 * ReadonlyArray the base class appends when it builds type text. A copy made for a new source
 * keeps the original type context.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The untyped readonly array type ReadonlyArray, without an element type.
 */
public class JSPrimitiveReadonlyArrayType extends JSPrimitiveTypeImpl {
  public JSPrimitiveReadonlyArrayType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public JSPrimitiveReadonlyArrayType(@NotNull JSTypeSource source) {
    // Uses the default type context, JSTypeContext.INSTANCE.
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public JSPrimitiveReadonlyArrayType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // The base class reads the shared fields; this type has no fields of its own to read.
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "ReadonlyArray";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the copy keeps this instance's type context.
    return new JSPrimitiveReadonlyArrayType(source, getTypeContext());
  }
}
