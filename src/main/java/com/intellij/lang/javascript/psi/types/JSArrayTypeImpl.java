package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * An array of elements of one type, {@code T[]}; the same as {@code Array<T>}.
 */
public class JSArrayTypeImpl extends JSOperandTypeBase implements JSArrayType {
  public JSArrayTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the element type.
   */
  public JSArrayTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  public boolean isReadonly() {
    return false;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  /**
   * The name of the generic interface this array is an instance of.
   */
  protected @NotNull String getGenericName() {
    return "Array";
  }

  @Override
  public @NotNull JSType asGenericType() {
    return new JSGenericTypeImpl(getSource(), JSNamedTypeFactory.createType(getGenericName(), getSource(), JSContext.INSTANCE), myType);
  }

  protected @NotNull JSArrayTypeImpl create(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSArrayTypeImpl(type, source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (isReadonly()) builder.append("readonly ");
    boolean wrap = JSTypeUtils.isNeedWrapTypeForSerialization(myType);
    if (wrap) builder.append("(");
    myType.buildTypeText(format, builder);
    if (wrap) builder.append(")");
    builder.append("[]");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return create(type, source);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // An array type stays as it is under substitution, as a type without a substitution of its own does.
    return this;
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return keepWithOperand(type);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // An array takes an array (a readonly one only where it is readonly itself) whose elements it takes.
    if (elementType instanceof JSArrayType) {
      JSArrayType other = (JSArrayType)elementType;
      return (isReadonly() || !other.isReadonly()) && (other.isPrimitive() || myType.isDirectlyAssignableType(other.getType(), processingContext));
    }
    if (elementType instanceof JSTupleType && !isReadonly()) {
      for (JSType type : ((JSTupleType)elementType).getTypes()) {
        if (!myType.isDirectlyAssignableType(type, processingContext)) return false;
      }
      return true;
    }
    return asGenericType().isDirectlyAssignableType(elementType, processingContext);
  }
}
