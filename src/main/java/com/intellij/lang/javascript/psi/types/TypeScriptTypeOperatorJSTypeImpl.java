package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A TypeScript type operator applied to a type ({@code keyof T}, {@code readonly T[]}, {@code unique symbol}): once T is known,
 * {@code keyof} gives its keys and {@code readonly} makes an array type readonly; {@code unique} stays as written.
 */
public final class TypeScriptTypeOperatorJSTypeImpl extends JSOperandTypeBase {
  private final @NotNull String myOperator;

  public TypeScriptTypeOperatorJSTypeImpl(@NotNull String operator, @NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
    myOperator = operator;
  }

  /**
   * Read back by the type serializer: the operand type and the operator keyword.
   */
  public TypeScriptTypeOperatorJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myOperator = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myOperator, outputStream);
  }

  public @NotNull String getOperator() {
    return myOperator;
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    if (!(type instanceof JSGenericParameterType)) {
      if ("keyof".equals(myOperator)) {
        return JSTypeKeyTypeImpl.keysOf(type, false, getSource());
      }
      if ("readonly".equals(myOperator) && type instanceof JSArrayType && !((JSArrayType)type).isPrimitive()) {
        JSArrayType array = (JSArrayType)type;
        return array.isReadonly() ? type : new JSReadonlyArrayTypeImpl(array.getType(), getSource());
      }
    }
    return keepWithOperand(type);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myOperator).append(" ");
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new TypeScriptTypeOperatorJSTypeImpl(myOperator, type, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myOperator.equals(((TypeScriptTypeOperatorJSTypeImpl)type).myOperator) &&
           super.isEquivalentToWithSameClass(type, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myOperator.hashCode() * 31 + super.hashCodeImpl();
  }
}
