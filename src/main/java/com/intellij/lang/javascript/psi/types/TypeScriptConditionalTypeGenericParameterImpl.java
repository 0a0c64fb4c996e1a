package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A type parameter declared by {@code infer X} in the extends clause of a TypeScript conditional type, used as a type;
 * its id is the conditional type's infer id and its constraint the one written with it ({@code infer X extends C}), if any.
 */
public final class TypeScriptConditionalTypeGenericParameterImpl extends JSGenericParameterImpl {
  public TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                                       @Nullable JSType constraintType,
                                                       @NotNull JSTypeSource source) {
    super(genericId, constraintType, source);
  }

  private TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                                        @Nullable JSType constraintType,
                                                        @NotNull JSTypeSource source,
                                                        @NotNull JSGenericState genericState) {
    super(genericId, constraintType, source, genericState);
  }

  /**
   * Read back by the type serializer: the id, then the constraint.
   */
  public TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSGenericParameterImpl createCopy(@NotNull JSTypeSource source,
                                                       @Nullable JSType constraintType,
                                                       @NotNull JSGenericState genericState) {
    return new TypeScriptConditionalTypeGenericParameterImpl(getGenericId(), constraintType, source, genericState);
  }
}
