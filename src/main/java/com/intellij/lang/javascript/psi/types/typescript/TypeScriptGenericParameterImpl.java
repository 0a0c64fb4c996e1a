/*
 * Represents a TypeScript type parameter as a type, extending the base generic parameter with a
 * const flag. Serialization, copies and equivalence all carry that flag along. The flag is written
 * after the base fields, and the stream constructor reads it back in that same order.
 */
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A TypeScript type parameter used as a type; a {@code const} type parameter keeps the literal types inferred for it.
 */
public class TypeScriptGenericParameterImpl extends JSGenericParameterImpl {
  private final boolean myConst;

  public TypeScriptGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                        @NotNull JSTypeSource source,
                                        @Nullable JSType constraintType,
                                        boolean isConst) {
    super(genericId, constraintType, source);
    myConst = isConst;
  }

  /**
   * Used only by createCopy to keep the generic state that the base class passes in.
   */
  private TypeScriptGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                         @NotNull JSTypeSource source,
                                         @Nullable JSType constraintType,
                                         boolean isConst,
                                         @NotNull JSGenericState genericState) {
    super(genericId, constraintType, source, genericState);
    myConst = isConst;
  }

  /**
   * Read back by the type serializer: the base fields, then the const flag.
   */
  public TypeScriptGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myConst = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // This must come after super.serialize, because the stream constructor lets the base class
    // read its fields before it reads the flag.
    JSTypeSerializer.writeBoolean(myConst, outputStream);
  }

  public boolean isConst() {
    return myConst;
  }

  @Override
  protected @NotNull JSGenericParameterImpl createCopy(@NotNull JSTypeSource source,
                                                       @Nullable JSType constraintType,
                                                       @NotNull JSGenericState genericState) {
    // The base class decides the new source, constraint and state, but the id and the const flag
    // always stay those of this parameter.
    return new TypeScriptGenericParameterImpl(getGenericId(), source, constraintType, myConst, genericState);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two parameters that the base class finds equivalent still differ when only one is const, as
    // with `const T` against plain `T`.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myConst == ((TypeScriptGenericParameterImpl)type).myConst;
  }
}
