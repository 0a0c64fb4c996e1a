package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * Base of the primitive types: a special named type, equal to any other instance of its class in the same type context.
 */
public abstract class JSPrimitiveTypeImpl extends JSSpecialNamedTypeImpl implements JSPrimitiveType {
  protected JSPrimitiveTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  protected JSPrimitiveTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    typeTextBuilder.append(getPrimitiveTypeText());
  }
}
