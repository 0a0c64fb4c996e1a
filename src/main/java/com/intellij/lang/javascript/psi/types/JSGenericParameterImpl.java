/*
 * Represents one type parameter by its generic id, an optional constraint and an inference state.
 * Copies come from createCopy, which keeps the id and takes a new source, constraint and state;
 * copyTypeHierarchy transforms only the constraint. Equivalence and hashing look at the id's name,
 * whether the id is a JSInferTypeId, and the state, but not at the constraint or the source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A type parameter used as a type; see {@link JSGenericParameterType}. It stays as it is under substitution: only applying
 * generic arguments replaces it.
 */
public class JSGenericParameterImpl extends JSTypeBaseImpl implements JSGenericParameterType {
  private final @NotNull JSTypeGenericId myGenericId;
  private final @Nullable JSType myConstraintType;
  private final @NotNull JSGenericState myGenericState;

  public JSGenericParameterImpl(@NotNull JSTypeGenericId genericId, @Nullable JSType constraintType, @NotNull JSTypeSource source) {
    // Public constructors start in the DEFAULT state; another state is set through the protected
    // constructor, which createCopy uses.
    this(genericId, constraintType, source, JSGenericState.DEFAULT);
  }

  protected JSGenericParameterImpl(@NotNull JSTypeGenericId genericId,
                                 @Nullable JSType constraintType,
                                 @NotNull JSTypeSource source,
                                 @NotNull JSGenericState genericState) {
    super(source);
    myGenericId = genericId;
    myConstraintType = constraintType;
    myGenericState = genericState;
  }

  public JSGenericParameterImpl(@NotNull JSTypeGenericId genericId, @NotNull JSTypeSource source) {
    this(genericId, null, source);
  }

  /**
   * The parameter of the name (a JSDoc {@code @template} or TypeScript type parameter).
   */
  public JSGenericParameterImpl(@NotNull String name, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    this(new JSTypeSubstitutor.StringGenericId(name), constraintType, source);
  }

  /**
   * Read back by the type serializer: the id, then the constraint, as {@link #serialize} writes them.
   */
  public JSGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The state is not part of the serialized form, so a parameter read back is in the DEFAULT
    // state even if an APPLYING one was written.
    myGenericId = JSTypeSerializer.readGenericId(inputStream);
    myConstraintType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myGenericState = JSGenericState.DEFAULT;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeGenericId(myGenericId, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myConstraintType, outputStream);
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    return myGenericId;
  }

  @Override
  public @Nullable JSType getConstraintType() {
    return myConstraintType;
  }

  @Override
  public @NotNull JSGenericState getGenericState() {
    return myGenericState;
  }

  /**
   * The same parameter with another source and inference state (the state is not kept in stubs).
   */
  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, @NotNull JSGenericState genericState) {
    // Returns this when both the source (by identity) and the state are unchanged, so no new
    // object is made; otherwise returns a copy with the same id and constraint.
    return source == getSource() && genericState == myGenericState ? this : createCopy(source, myConstraintType, genericState);
  }

  /**
   * A parameter of this kind with the same id and the parts given.
   */
  protected @NotNull JSGenericParameterImpl createCopy(@NotNull JSTypeSource source,
                                                       @Nullable JSType constraintType,
                                                       @NotNull JSGenericState genericState) {
    // Every copy in this class goes through here, so a subclass overriding it keeps its own class.
    return new JSGenericParameterImpl(myGenericId, constraintType, source, genericState);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    // Only the id's name is printed, e.g. T; the constraint and the state do not show.
    typeTextBuilder.append(myGenericId.getName());
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Only the constraint is a child; the id is not a type and is not visited.
    if (myConstraintType != null) myConstraintType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Only the constraint is transformed, and the instance is reused when neither the constraint
    // nor the source changed by identity.
    JSType constraint = JSTypeUtils.transformTypeHierarchySafe(myConstraintType, childTransform);
    return constraint == myConstraintType && newSource == getSource()
           ? this
           : createCopy(newSource, constraint, myGenericState);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return createCopy(source, myConstraintType, myGenericState);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSGenericParameterImpl other = (JSGenericParameterImpl)type;
    // Ids are compared by name, so two distinct id objects with the same name match, except that
    // an infer id never matches a non-infer one; the states must be equal too. The constraint is
    // not compared, so T extends string and T extends number are equivalent.
    return myGenericId.getName().equals(other.myGenericId.getName()) &&
           (myGenericId instanceof JSInferTypeId) == (other.myGenericId instanceof JSInferTypeId) &&
           myGenericState == other.myGenericState;
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same three facts that equivalence compares, so equivalent parameters hash alike.
    return Objects.hash(myGenericId.getName(), myGenericId instanceof JSInferTypeId, myGenericState.ordinal());
  }
}
