/*
 * Models the boolean type as a primitive type whose keyword text is boolean, which the base class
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
 * The type boolean.
 */
public class JSBooleanType extends JSPrimitiveTypeImpl {
  /**
   * One shared instance with an explicitly declared source and the default type context, which
   * callers can reuse instead of building a new one.
   */
  public static final JSBooleanType BOOLEAN_EMPTY_EXPLICIT_TYPE = new JSBooleanType(JSTypeSource.EXPLICITLY_DECLARED);

  public JSBooleanType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public JSBooleanType(@NotNull JSTypeSource source) {
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public JSBooleanType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "boolean";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the copy keeps this instance's type context.
    return new JSBooleanType(source, getTypeContext());
  }
}
