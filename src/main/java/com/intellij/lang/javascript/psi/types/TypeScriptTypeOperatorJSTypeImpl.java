package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A TypeScript type operator applied to a type ({@code keyof T}, {@code readonly T[]}, {@code unique symbol}): once T is known,
 * {@code keyof} gives its keys and {@code readonly} makes an array type readonly; {@code unique} stays as written.
 */
public final class TypeScriptTypeOperatorJSTypeImpl extends JSTypeBaseImpl {
  private final @NotNull String myOperator;
  private final @NotNull JSType myType;

  public TypeScriptTypeOperatorJSTypeImpl(@NotNull String operator, @NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myOperator = operator;
    myType = type;
  }

  /**
   * Read back by the type serializer: the operator keyword and the operand type.
   */
  public TypeScriptTypeOperatorJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myOperator = JSTypeSerializer.readString(inputStream);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myOperator, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  public @NotNull String getOperator() {
    return myOperator;
  }

  private @NotNull JSType apply(@NotNull JSType type) {
    if (!(type instanceof JSGenericParameterType)) {
      if ("keyof".equals(myOperator)) {
        return JSTypeKeyTypeImpl.keysOf(type, false, getSource());
      }
      if ("readonly".equals(myOperator) && type instanceof JSArrayType && !((JSArrayType)type).isPrimitive()) {
        JSArrayType array = (JSArrayType)type;
        return array.isReadonly() ? type : new JSReadonlyArrayTypeImpl(array.getType(), getSource());
      }
    }
    return type == myType ? this : new TypeScriptTypeOperatorJSTypeImpl(myOperator, type, getSource());
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = myType.substitute(context);
    return substituted == null ? null : apply(substituted);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myOperator).append(" ");
    myType.buildTypeText(format, builder);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : new TypeScriptTypeOperatorJSTypeImpl(myOperator, type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOperatorJSTypeImpl(myOperator, myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptTypeOperatorJSTypeImpl other = (TypeScriptTypeOperatorJSTypeImpl)type;
    return myOperator.equals(other.myOperator) && myType.isEquivalentTo(other.myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myOperator.hashCode() * 31 + myType.hashCode();
  }
}
