package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * An array of elements of one type, {@code T[]}; the same as {@code Array<T>}.
 */
public class JSArrayTypeImpl extends JSTypeBaseImpl implements JSArrayType {
  private final @NotNull JSType myType;

  public JSArrayTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the element type.
   */
  public JSArrayTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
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
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : create(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return create(myType, source);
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

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSArrayTypeImpl)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
