/*
 * Stores one immutable record property: its name, nullable type, optional and const flags,
 * private-name flag with its depth, numeric-key flag and member source. The shorter constructors
 * fill in defaults and chain to the full one. Equivalence requires the exact same runtime class
 * and compares every field except the source, and the hash also covers the class. Type
 * transformation goes through copyWithType, which subclasses override so that copies keep their
 * class.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A property of a record type: name, type, optional and read-only (const) flags, private name (`#name`) with the depth of the
 * class declaring it, numeric key, and the declarations it comes from.
 */
public class PropertySignatureImpl implements JSRecordType.PropertySignature {
  private final @NotNull String myMemberName;
  private final @Nullable JSType myJSType;
  private final boolean myOptional;
  private final boolean myConst;
  private final boolean myPrivateName;
  /**
   * Depth of the class declaring a private name; 0 when not private under the chained defaults.
   */
  private final int myPrivateNameDepth;
  /**
   * Set only through the full constructor; every shorter constructor passes false.
   */
  private final boolean myNumericKey;
  /**
   * Declarations the member comes from; it is kept by copies but ignored by equivalence and
   * hashing.
   */
  private final @NotNull JSRecordType.MemberSource myMemberSource;

  public PropertySignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst) {
    // Chains with an empty member source.
    this(memberName, jsType, optional, isConst, JSRecordMemberSourceFactory.createEmptySource());
  }

  public PropertySignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst,
                               @Nullable PsiElement sourceElement) {
    // A non-null element is wrapped as a single-member source; null gives an empty source.
    this(memberName, jsType, optional, isConst, sourceElement != null
                                                ? new JSRecordMemberSourceFactory.SingleMemberSource(sourceElement)
                                                : JSRecordMemberSourceFactory.createEmptySource());
  }

  public PropertySignatureImpl(@NotNull String memberName, @Nullable JSType jsType, boolean optional, boolean isConst,
                               @NotNull JSRecordType.MemberSource memberSource) {
    // Defaults to a non-private name, depth 0 and no numeric key.
    this(memberName, false, 0, isConst, jsType, optional, false, memberSource);
  }

  public PropertySignatureImpl(@NotNull String memberName, boolean isPrivateName, int privateNameDepth, boolean isConst,
                               @Nullable JSType jsType, boolean optional, boolean isNumericKey,
                               @NotNull JSRecordType.MemberSource memberSource) {
    myMemberName = memberName;
    myPrivateName = isPrivateName;
    myPrivateNameDepth = privateNameDepth;
    myConst = isConst;
    myJSType = jsType;
    myOptional = optional;
    myNumericKey = isNumericKey;
    myMemberSource = memberSource;
  }

  @Override
  public @NotNull String getMemberName() {
    return myMemberName;
  }

  @Override
  public @Nullable JSType getJSType() {
    return myJSType;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isConst() {
    return myConst;
  }

  @Override
  public boolean isPrivateName() {
    return myPrivateName;
  }

  @Override
  public int getPrivateNameDepth() {
    return myPrivateNameDepth;
  }

  @Override
  public boolean isNumericKey() {
    return myNumericKey;
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return myMemberSource;
  }

  @Override
  public int getMemberHashCode() {
    // Including getClass keeps the hash consistent with the exact-class check in isEquivalentTo,
    // so a method and a property with the same fields hash differently. The type may be null,
    // which is why it goes through getHashCodeSafe.
    return Objects.hash(getClass(), myMemberName, myOptional, myConst, myPrivateName, myPrivateNameDepth, myNumericKey,
                        JSTypeHashCodeUtil.getHashCodeSafe(myJSType));
  }

  /**
   * The same member with another type.
   */
  public @NotNull PropertySignatureImpl copyWithType(@Nullable JSType jsType) {
    // The base version always builds a PropertySignatureImpl; subclasses override it so that
    // copies keep their class.
    return new PropertySignatureImpl(myMemberName, myPrivateName, myPrivateNameDepth, myConst, jsType, myOptional, myNumericKey, myMemberSource);
  }

  @Override
  public String toString() {
    // For example, an optional member x of type string prints as "x?: string", and a required
    // member x with a null type prints as "x: ?".
    return myMemberName + (myOptional ? "?" : "") + ": " + (myJSType != null ? myJSType.getTypeText() : "?");
  }

  @Override
  public boolean isEquivalentTo(@Nullable JSRecordType.TypeMember member, @Nullable ProcessingContext context, boolean allowResolve) {
    // Exact class equality, not instanceof, so a subclass instance never matches a base instance
    // that has the same fields.
    if (member == null || member.getClass() != getClass()) return false;
    PropertySignatureImpl other = (PropertySignatureImpl)member;
    return myMemberName.equals(other.myMemberName) && myOptional == other.myOptional && myConst == other.myConst &&
           myPrivateName == other.myPrivateName && myPrivateNameDepth == other.myPrivateNameDepth && myNumericKey == other.myNumericKey &&
           (myJSType == null ? other.myJSType == null : myJSType.isEquivalentTo(other.myJSType, context, allowResolve));
  }

  @Override
  public @NotNull JSRecordType.TypeMember copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    JSType type = myJSType == null ? null : myJSType.transformTypeHierarchy(transformation);
    // Compares by identity: an unchanged type returns this, and a changed one goes through
    // copyWithType so that a subclass such as FunctionSignatureImpl keeps its class.
    return type == myJSType ? this : copyWithType(type);
  }
}
