/*
 * An array type that reports itself as readonly and uses ReadonlyArray as its generic name;
 * everything else comes from the array base.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * A readonly array, {@code readonly T[]}; the same as {@code ReadonlyArray<T>}.
 */
public final class JSReadonlyArrayTypeImpl extends JSArrayTypeImpl {
  public JSReadonlyArrayTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /** Read back by the type serializer. */
  public JSReadonlyArrayTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public boolean isReadonly() {
    return true;
  }

  @Override
  protected @NotNull String getGenericName() {
    return "ReadonlyArray";
  }

  @Override
  protected @NotNull JSArrayTypeImpl create(@NotNull JSType type, @NotNull JSTypeSource source) {
    // Building this class and not the base keeps every copy made through create readonly.
    return new JSReadonlyArrayTypeImpl(type, source);
  }
}
