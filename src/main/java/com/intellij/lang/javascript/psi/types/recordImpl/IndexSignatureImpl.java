package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * An index signature of a record type, `[key: K]: T`; for computed properties it stands for members whose names are not known.
 */
public class IndexSignatureImpl implements JSRecordType.IndexSignature {
  private final @Nullable JSType myParameterType;
  private final @Nullable JSType myMemberType;
  private final @NotNull JSRecordType.MemberSource myMemberSource;
  private final boolean myForComputedProperty;

  public IndexSignatureImpl(@Nullable JSType parameterType, @Nullable JSType memberType, @NotNull JSRecordType.MemberSource memberSource,
                            boolean isForComputedProperty) {
    myParameterType = parameterType;
    myMemberType = memberType;
    myMemberSource = memberSource;
    myForComputedProperty = isForComputedProperty;
  }

  @Override
  public @Nullable JSType getMemberParameterType() {
    return myParameterType;
  }

  @Override
  public @Nullable JSType getMemberType() {
    return myMemberType;
  }

  @Override
  public boolean isForComputedProperty() {
    return myForComputedProperty;
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return myMemberSource;
  }

  @Override
  public int getMemberHashCode() {
    return Objects.hash(JSTypeHashCodeUtil.getHashCodeSafe(myParameterType), JSTypeHashCodeUtil.getHashCodeSafe(myMemberType),
                        myForComputedProperty);
  }
}
