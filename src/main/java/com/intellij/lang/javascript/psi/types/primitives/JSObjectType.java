/*
 * Models the object type as a primitive type whose keyword text depends on the dialect, which the
 * base class appends when it builds type text. A copy made for a new source keeps the original
 * type context.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type object (any non-primitive value); Object in JavaScript.
 */
public class JSObjectType extends JSPrimitiveTypeImpl {
  public JSObjectType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  public JSObjectType(@NotNull JSTypeSource source) {
    // Uses the default type context, JSTypeContext.INSTANCE.
    this(source, JSTypeContext.INSTANCE);
  }

  /** Read back by the type serializer. */
  public JSObjectType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    // Returns the lower-case object when isTypeScript() reports true and Object otherwise, so the
    // same type prints in two spellings.
    return isTypeScript() ? "object" : "Object";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSObjectType(source, getTypeContext());
  }
}
