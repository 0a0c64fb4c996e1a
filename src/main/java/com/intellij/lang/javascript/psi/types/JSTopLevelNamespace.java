package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The global namespace as a type: the namespace of declarations made at the top level of a script, without a qualified name.
 */
public final class JSTopLevelNamespace extends JSNamespaceImpl {
  public JSTopLevelNamespace(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(null, source, typeContext);
  }

  /** Read back by the type serializer. */
  public JSTopLevelNamespace(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull JSNamespaceImpl copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    return typeContext == getTypeContext() ? this : new JSTopLevelNamespace(getSource(), typeContext);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTopLevelNamespace(source, getTypeContext());
  }
}
