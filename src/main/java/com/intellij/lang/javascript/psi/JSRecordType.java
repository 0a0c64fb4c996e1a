package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A type seen as the set of its members: properties, methods, call/construct signatures and index signatures.
 */
public interface JSRecordType extends JSType {
  @NotNull List<TypeMember> getTypeMembers();

  /**
   * The names of the properties and methods, private names (`#name`) left out.
   */
  @NotNull Set<String> getPropertyNames();

  /**
   * The property or method of the name; null where there is none.
   */
  @Nullable PropertySignature findPropertySignature(@NotNull String name);

  /** The members that are properties (methods included), in order. */
  default @NotNull List<PropertySignature> getProperties() {
    return com.intellij.util.containers.ContainerUtil.filterIsInstance(getTypeMembers(), PropertySignature.class);
  }

  @NotNull List<CallSignature> getCallSignatures();

  @NotNull List<IndexSignature> getIndexSignatures();

  /**
   * Whether the record has properties and they are all optional, with no call or index signatures (a TypeScript "weak type").
   */
  boolean isWeak();

  boolean hasProperties();

  /** Whether the record has any member at all: a property, a method, a call or an index signature. */
  default boolean hasMembers() {
    return !getTypeMembers().isEmpty();
  }

  /**
   * The index signature whose key type is of the class (string or number keys, say); null where there is none.
   */
  @Nullable IndexSignature findIndexer(@NotNull Class<? extends JSType> keyTypeClass);

  /** The index signature of the kind of key; the older form of findIndexer, answered only by records that keep it. */
  @Deprecated
  default @Nullable IndexSignature findIndexer(@NotNull IndexSignatureKind kind) {
    return null;
  }

  default boolean hasIndexers() {
    return !getIndexSignatures().isEmpty();
  }

  /** Whether the record has a property or method of the name. */
  default boolean hasProperty(@NotNull String name) {
    return findPropertySignature(name) != null;
  }

  /** The private name (`#name`) declared by the class depth levels out; null where there is none. */
  default @Nullable PropertySignature findPrivatePropertySignature(@NotNull String name, int depth) {
    return null;
  }

  enum IndexSignatureKind {STRING, NUMBER}

  interface TypeMember {
    /**
     * Hash of the member's own content, used where whole member lists are hashed.
     */
    int getMemberHashCode();

    /**
     * The declarations the member comes from.
     */
    @NotNull MemberSource getMemberSource();

    /**
     * Whether the other member is the same member: same kind, name and flags, equivalent types.
     */
    boolean isEquivalentTo(@Nullable TypeMember member, @Nullable ProcessingContext context, boolean allowResolve);

    /**
     * The member with the transformation applied to the hierarchies of its types; the member itself where nothing changes.
     */
    @NotNull TypeMember copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation);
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
    Map<String, PropertySignature> EMPTY_MAP = Collections.emptyMap();

    @NotNull String getMemberName();

    @Nullable JSType getJSType();

    /**
     * The type; an optional property's type also takes undefined.
     */
    default @Nullable JSType getJSTypeWithOptionality() {
      JSType type = getJSType();
      if (type == null || !isOptional()) return type;
      return com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory.createUnionType(
        type.getSource(), type, new com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType(type.getSource()));
    }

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

    default @NotNull List<JSParameterTypeDecorator> getParameterTypeDecorators() {
      return getFunctionType().getParameters();
    }
  }

  interface IndexSignature extends TypeMember {
    @Nullable JSType getMemberParameterType();

    @Nullable JSType getMemberType();

    boolean isForComputedProperty();
  }
}
