package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * Base of the types made over one operand type ({@code keyof T}, {@code Awaited<T>}, a type operator or a string mapping of
 * T): the operand is kept, serialized, visited, transformed and compared here; once substitution makes the operand known, the
 * subclass applies itself to it.
 */
public abstract class JSOperandTypeBase extends JSTypeBaseImpl {
  protected final @NotNull JSType myType;

  protected JSOperandTypeBase(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the operand, then what the subclass writes after it.
   */
  protected JSOperandTypeBase(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  /**
   * The same type over another operand, with the given source.
   */
  protected abstract @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source);

  /**
   * The type this one stands for, given its substituted operand.
   */
  protected abstract @Nullable JSType applyToOperand(@NotNull JSType type);

  /**
   * This type kept as written over the (substituted) operand: where the operation can't be done yet.
   */
  protected final @NotNull JSType keepWithOperand(@NotNull JSType type) {
    return type == myType ? this : copyWithOperand(type, getSource());
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = myType.substitute(context);
    return substituted == null ? null : applyToOperand(substituted);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : copyWithOperand(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return copyWithOperand(myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSOperandTypeBase)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
