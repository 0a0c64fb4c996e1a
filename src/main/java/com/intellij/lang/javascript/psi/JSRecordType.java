package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A type seen as the set of its members: properties, methods, call/construct signatures and index signatures.
 */
public interface JSRecordType extends JSType {
  @NotNull List<TypeMember> getTypeMembers();

  interface TypeMember {
    /**
     * Hash of the member's own content, used where whole member lists are hashed.
     */
    int getMemberHashCode();

    /**
     * The declarations the member comes from.
     */
    @NotNull MemberSource getMemberSource();
  }

  interface MemberSource {
    /**
     * The declaration when the member comes from exactly one, else null.
     */
    @Nullable PsiElement getSingleElement();

    @NotNull List<PsiElement> getAllSourceElements();
  }

  /**
   * How a member with several declarations was formed.
   */
  enum MemberSourceKind {
    Intersection
  }

  interface PropertySignature extends TypeMember {
    @NotNull String getMemberName();

    @Nullable JSType getJSType();

    boolean isOptional();

    boolean isConst();

    /**
     * A private name (`#name`) of a class; privateNameDepth tells which enclosing class declares it.
     */
    boolean isPrivateName();

    int getPrivateNameDepth();

    boolean isNumericKey();
  }

  interface FunctionMember extends PropertySignature {
  }

  interface ComputedMember extends PropertySignature {
  }

  interface CallSignature extends TypeMember {
    /**
     * True for a construct signature (`new (...)`).
     */
    boolean hasNew();

    @NotNull JSFunctionType getFunctionType();
  }

  interface IndexSignature extends TypeMember {
    @Nullable JSType getMemberParameterType();

    @Nullable JSType getMemberType();

    boolean isForComputedProperty();
  }
}
