/*
 * Models a TypeScript type predicate from three values: the parameter name, an optional guarded
 * type and an asserts flag. The serializing constructor and serialize handle the fields in one
 * fixed order. Substitution and hierarchy copies rebuild the object only when the guarded type or
 * the source actually changes; otherwise they return this. Equivalence and hashing both cover all
 * three fields, so equal predicates hash alike.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A TypeScript type predicate as a function's return type: {@code x is T}, {@code asserts x is T} or {@code asserts x}
 * (no guarded type). The function returns a boolean, an assertion function returns nothing.
 */
public final class TypeScriptTypePredicateTypeImpl extends JSTypeBaseImpl {
  private final @NotNull String myParameterName;
  private final @Nullable JSType myGuardType;
  private final boolean myAsserts;

  public TypeScriptTypePredicateTypeImpl(@NotNull String parameterName,
                                         @Nullable JSType guardType,
                                         boolean asserts,
                                         @NotNull JSTypeSource source) {
    super(source);
    myParameterName = parameterName;
    myGuardType = guardType;
    myAsserts = asserts;
  }

  /**
   * Read back by the type serializer: the parameter name, the asserts flag, the guarded type (may be absent).
   */
  public TypeScriptTypePredicateTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myParameterName = JSTypeSerializer.readString(inputStream);
    // Reads in the order serialize writes: name, then the asserts flag, then the nullable guard
    // type. This differs from the field declaration order, and any change must keep both sides in
    // step.
    myAsserts = JSTypeSerializer.readBoolean(inputStream);
    myGuardType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myParameterName, outputStream);
    JSTypeSerializer.writeBoolean(myAsserts, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myGuardType, outputStream);
  }

  public @NotNull String getParameterName() {
    return myParameterName;
  }

  public @Nullable JSType getGuardType() {
    return myGuardType;
  }

  public boolean isAsserts() {
    return myAsserts;
  }

  /**
   * The type the function call itself gives: boolean for a predicate, void for an assertion.
   */
  public @NotNull JSType getReturnType() {
    // For example, {@code asserts x is string} yields void, while {@code x is string} yields
    // boolean; the guarded type never affects the result.
    return myAsserts ? JSNamedTypeFactory.createVoidType(getSource()) : JSNamedTypeFactory.createBooleanPrimitiveType(getSource());
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Without a guarded type there is nothing to substitute, so the predicate stands as is.
    if (myGuardType == null) return this;
    JSType guardType = myGuardType.substitute(context);
    // A failed substitution of the guarded type fails the whole predicate.
    if (guardType == null) return null;
    // The identity check avoids allocating a new object when substitution left the guarded type
    // untouched.
    return guardType == myGuardType ? this : new TypeScriptTypePredicateTypeImpl(myParameterName, guardType, myAsserts, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // This yields text such as {@code asserts x is T}, {@code x is T} or just {@code asserts x}.
    if (myAsserts) builder.append("asserts ");
    builder.append(myParameterName);
    if (myGuardType != null) {
      builder.append(" is ");
      myGuardType.buildTypeText(format, builder);
    }
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    if (myGuardType != null) myGuardType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType guardType = myGuardType == null ? null : myGuardType.transformTypeHierarchy(childTransform);
    return guardType == myGuardType && newSource == getSource()
           ? this : new TypeScriptTypePredicateTypeImpl(myParameterName, guardType, myAsserts, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypePredicateTypeImpl(myParameterName, myGuardType, myAsserts, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptTypePredicateTypeImpl other = (TypeScriptTypePredicateTypeImpl)type;
    if (!myParameterName.equals(other.myParameterName) || myAsserts != other.myAsserts) return false;
    // Two absent guarded types count as equivalent; if only one side has a guarded type, they are
    // not.
    return myGuardType == null ? other.myGuardType == null : myGuardType.isEquivalentTo(other.myGuardType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myParameterName, myAsserts, myGuardType);
  }
}
