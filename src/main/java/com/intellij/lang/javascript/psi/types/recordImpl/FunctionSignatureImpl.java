/*
 * Represents a record method as a property signature whose type is the method's function type; the
 * constructors add defaults and chain to the full form. It never sets a numeric key. copyWithType
 * is overridden so that a copy stays a FunctionSignatureImpl, which keeps the exact-class check in
 * equivalence working.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method of a record type: a property whose type is the method's function type.
 */
public class FunctionSignatureImpl extends PropertySignatureImpl implements JSRecordType.FunctionMember {
  public FunctionSignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst) {
    // Defaults to a non-private name at depth 0.
    this(memberName, jsType, optional, isConst, false, 0);
  }

  public FunctionSignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst,
                               boolean isPrivateName, int privateNameDepth) {
    // Defaults to an empty member source, so no declaration is recorded.
    this(memberName, jsType, optional, isConst, isPrivateName, privateNameDepth, JSRecordMemberSourceFactory.createEmptySource());
  }

  public FunctionSignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst,
                               boolean isPrivateName, int privateNameDepth, @NotNull JSRecordType.MemberSource memberSource) {
    // The numeric-key flag is always false for methods.
    super(memberName, isPrivateName, privateNameDepth, isConst, jsType, optional, false, memberSource);
  }

  @Override
  public @NotNull PropertySignatureImpl copyWithType(@Nullable JSType jsType) {
    // Every field except the type is carried over, and the class stays the same. A
    // PropertySignatureImpl copy would compare as not equivalent to the original method, because
    // equivalence requires the same class.
    return new FunctionSignatureImpl(getMemberName(), jsType, isOptional(), isConst(), isPrivateName(), getPrivateNameDepth(), getMemberSource());
  }
}
