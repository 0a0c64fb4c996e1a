package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The key parameter of a TypeScript mapped type ({@code K} in {@code [K in C]: ...}), used as a type; its constraint is the
 * key type C it ranges over.
 */
public final class TypeScriptMappedTypeGenericParameterImpl extends JSGenericParameterImpl {
  public TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                                  @Nullable JSType constraintType,
                                                  @NotNull JSTypeSource source) {
    super(genericId, constraintType, source);
  }

  private TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                                   @Nullable JSType constraintType,
                                                   @NotNull JSTypeSource source,
                                                   @NotNull JSGenericState genericState) {
    super(genericId, constraintType, source, genericState);
  }

  /**
   * Read back by the type serializer: the id, then the constraint.
   */
  public TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSGenericParameterImpl createCopy(@NotNull JSTypeSource source,
                                                       @Nullable JSType constraintType,
                                                       @NotNull JSGenericState genericState) {
    return new TypeScriptMappedTypeGenericParameterImpl(getGenericId(), constraintType, source, genericState);
  }
}
