package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property whose name is computed (`[expr]: T`); the name kept is the text of the reference that computes it.
 */
public class ComputedPropertySignatureImpl extends PropertySignatureImpl implements JSRecordType.ComputedMember {
  public ComputedPropertySignatureImpl(@NotNull String nameRef, @Nullable JSType jsType, boolean optional, boolean isConst,
                                       @NotNull JSRecordType.MemberSource memberSource) {
    super(nameRef, jsType, optional, isConst, memberSource);
  }

  public @NotNull String getNameRef() {
    return getMemberName();
  }

  @Override
  public @NotNull PropertySignatureImpl copyWithType(@Nullable JSType jsType) {
    return new ComputedPropertySignatureImpl(getNameRef(), jsType, isOptional(), isConst(), getMemberSource());
  }
}
