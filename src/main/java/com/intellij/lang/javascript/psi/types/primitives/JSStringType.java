/*
 * Models the string type as a primitive type whose keyword text is string, which the base class
 * appends when it builds type text. Instances carry only a source and a type context, and a copy
 * keeps the context while it swaps the source.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type string.
 */
public class JSStringType extends JSPrimitiveTypeImpl {
  /**
   * One shared instance with an explicitly declared source and the default type context, which
   * callers can reuse instead of building a new one.
   */
  public static final JSStringType STRING_EMPTY_EXPLICIT_TYPE = new JSStringType(JSTypeSource.EXPLICITLY_DECLARED);

  public JSStringType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public JSStringType(@NotNull JSTypeSource source) {
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public JSStringType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "string";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the copy keeps this instance's type context.
    return new JSStringType(source, getTypeContext());
  }
}
