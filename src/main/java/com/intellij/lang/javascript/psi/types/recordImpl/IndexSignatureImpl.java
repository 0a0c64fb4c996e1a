/*
 * Holds one immutable index signature as a key type, a value type (either may be null), a member
 * source and a computed-property flag. Equivalence and hashing use the two types and the flag but
 * not the source. Transformation applies only to the non-null types and returns the same instance
 * when neither type changes.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * An index signature of a record type, `[key: K]: T`; for computed properties it stands for members whose names are not known.
 */
public class IndexSignatureImpl implements JSRecordType.IndexSignature {
  /**
   * The key type of [key: K]; null when not known.
   */
  private final @Nullable JSType myParameterType;
  /**
   * The value type T; null when not known.
   */
  private final @Nullable JSType myMemberType;
  private final @NotNull JSRecordType.MemberSource myMemberSource;
  /**
   * Compared in equivalence and hashing, so a computed-property signature never matches a plain
   * one.
   */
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
    // Both nullable types go through getHashCodeSafe, and the member source is left out just as it
    // is in isEquivalentTo.
    return Objects.hash(JSTypeHashCodeUtil.getHashCodeSafe(myParameterType), JSTypeHashCodeUtil.getHashCodeSafe(myMemberType),
                        myForComputedProperty);
  }

  @Override
  public boolean isEquivalentTo(@Nullable JSRecordType.TypeMember member, @Nullable ProcessingContext context, boolean allowResolve) {
    // Any IndexSignature implementation can match; null or other member kinds give false.
    if (!(member instanceof JSRecordType.IndexSignature)) return false;
    JSRecordType.IndexSignature other = (JSRecordType.IndexSignature)member;
    return myForComputedProperty == other.isForComputedProperty() &&
           areEquivalent(myParameterType, other.getMemberParameterType(), context, allowResolve) &&
           areEquivalent(myMemberType, other.getMemberType(), context, allowResolve);
  }

  private static boolean areEquivalent(@Nullable JSType type, @Nullable JSType other, @Nullable ProcessingContext context, boolean allowResolve) {
    // A null type matches only null. Otherwise the check is delegated to the type, which may be
    // handed a null other.
    return type == null ? other == null : type.isEquivalentTo(other, context, allowResolve);
  }

  @Override
  public @NotNull JSRecordType.TypeMember copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    // A null type stays null and is not passed to the transformation.
    JSType parameterType = myParameterType == null ? null : myParameterType.transformTypeHierarchy(transformation);
    JSType memberType = myMemberType == null ? null : myMemberType.transformTypeHierarchy(transformation);
    // Compares by identity: if both transformed types are the same objects, this is returned;
    // otherwise a new signature is built with the same source and flag. For example, transforming
    // only the value type gives a new instance that holds the original key type.
    return parameterType == myParameterType && memberType == myMemberType
           ? this
           : new IndexSignatureImpl(parameterType, memberType, myMemberSource, myForComputedProperty);
  }
}
