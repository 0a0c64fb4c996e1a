/*
 * Models the declaration of a TypeScript type parameter, such as `const T extends C = D`. It holds
 * the parameter's id, an optional constraint and an optional default, each as a lazy value that
 * stays unevaluated until a getter asks for it, plus a const flag. serialize writes id,
 * constraint, default and flag in exactly the order the stream constructor reads them back.
 * toGenericParameter turns the declaration into the parameter type used inside the function.
 * Equivalence and hashing look only at the id's name and the const flag.
 */
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The declaration of a TypeScript type parameter ({@code <T extends C = D>}) of a function type: its id, its constraint and
 * default (read from the declaration when first asked for), and whether it is {@code const}.
 */
public final class TypeScriptGenericDeclarationTypeImpl extends JSTypeBaseImpl {
  private final @NotNull JSTypeGenericId myGenericId;
  /**
   * Null means the declaration has no constraint; otherwise the type is produced only when
   * getConstraintType is called.
   */
  private final @Nullable NotNullLazyValue<JSType> myConstraintType;
  private final @Nullable NotNullLazyValue<JSType> myDefaultType;
  private final boolean myConst;

  public TypeScriptGenericDeclarationTypeImpl(@NotNull JSTypeGenericId genericId,
                                              @Nullable NotNullLazyValue<JSType> constraintType,
                                              @Nullable NotNullLazyValue<JSType> defaultType,
                                              @NotNull JSTypeSource source,
                                              boolean isConst) {
    super(source);
    myGenericId = genericId;
    myConstraintType = constraintType;
    myDefaultType = defaultType;
    myConst = isConst;
  }

  /**
   * Read back by the type serializer: id, constraint, default, const flag.
   */
  public TypeScriptGenericDeclarationTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myGenericId = JSTypeSerializer.readGenericId(inputStream);
    JSType constraint = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    JSType defaultType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    // Types already read from the stream are wrapped in lazy values so the getters behave as for
    // the other constructor. A null read stays null, so a missing constraint or default survives
    // the round trip.
    myConstraintType = constraint == null ? null : NotNullLazyValue.atomicLazy(() -> constraint);
    myDefaultType = defaultType == null ? null : NotNullLazyValue.atomicLazy(() -> defaultType);
    myConst = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeGenericId(myGenericId, outputStream);
    // Going through the getters forces both lazy values to be computed. Changing the order of
    // these writes breaks reading in the stream constructor.
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(getConstraintType(), outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(getDefaultType(), outputStream);
    JSTypeSerializer.writeBoolean(myConst, outputStream);
  }

  public @NotNull JSTypeGenericId getGenericId() {
    return myGenericId;
  }

  public @Nullable JSType getConstraintType() {
    return myConstraintType != null ? myConstraintType.getValue() : null;
  }

  public @Nullable JSType getDefaultType() {
    return myDefaultType != null ? myDefaultType.getValue() : null;
  }

  public boolean isConst() {
    return myConst;
  }

  /**
   * The type parameter as a type, as it appears in the function's parameters and return type.
   */
  public @NotNull JSType toGenericParameter() {
    // The default is dropped here: the resulting parameter carries only the id, source, constraint
    // and const flag.
    return new TypeScriptGenericParameterImpl(myGenericId, getSource(), getConstraintType(), myConst);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // For example, const flag set, name T, constraint string and no default render as "const T
    // extends string"; with a default of number, " = number" follows.
    if (myConst) builder.append("const ");
    builder.append(myGenericId.getName());
    JSType constraint = getConstraintType();
    if (constraint != null) {
      builder.append(" extends ");
      constraint.buildTypeText(format, builder);
    }
    JSType defaultType = getDefaultType();
    if (defaultType != null) {
      builder.append(" = ");
      defaultType.buildTypeText(format, builder);
    }
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    JSType constraint = getConstraintType();
    if (constraint != null) constraint.accept(visitor);
    JSType defaultType = getDefaultType();
    if (defaultType != null) defaultType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Passes on the same lazy holders rather than their values, so copying forces neither the
    // constraint nor the default.
    return new TypeScriptGenericDeclarationTypeImpl(myGenericId, myConstraintType, myDefaultType, source, myConst);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptGenericDeclarationTypeImpl other = (TypeScriptGenericDeclarationTypeImpl)type;
    // Constraint and default are not compared, so two declarations of T that differ only in their
    // constraints are equivalent. This matches hashCodeImpl, which hashes the same two values.
    return myGenericId.getName().equals(other.myGenericId.getName()) && myConst == other.myConst;
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myGenericId.getName(), myConst);
  }
}
