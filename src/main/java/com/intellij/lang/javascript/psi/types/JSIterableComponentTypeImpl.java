/*
 * Stands for the element type of another type and works it out only at substitution:
 * substituteImpl substitutes the wrapped iterable type, then computeComponentType picks the
 * element type from the result. The wrapped type is the only state, and copies go through create
 * so a subclass can keep its own class.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.List;

/**
 * The type of one element of an iterable type (what {@code for (const x of xs)} gives x): the element type of an array, the
 * union of a tuple's elements, the type argument of a generic iterable collection; any for other types.
 */
public class JSIterableComponentTypeImpl extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myIterableType;

  public JSIterableComponentTypeImpl(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    super(source);
    myIterableType = iterableType;
  }

  /**
   * Read back by the type serializer: the iterable type.
   */
  public JSIterableComponentTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myIterableType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myIterableType, outputStream);
  }

  public @NotNull JSType getIterableType() {
    return myIterableType;
  }

  /**
   * The hook every copy in this class goes through.
   */
  protected @NotNull JSIterableComponentTypeImpl create(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    return new JSIterableComponentTypeImpl(iterableType, source);
  }

  /**
   * The element type of the iterable type, as the class comment describes.
   */
  protected final @NotNull JSType computeComponentType(@NotNull JSType iterableType) {
    // The checks below run on what JSTypeUtils.unwrapType returns, not on the type as given.
    JSType type = JSTypeUtils.unwrapType(iterableType);
    if (type instanceof JSArrayType) return ((JSArrayType)type).getType();
    // A tuple is read through its array form (toArrayType(false)), and that array's element type
    // is taken.
    if (type instanceof JSTupleType) return ((JSTupleType)type).toArrayType(false).getType();
    if (JSTypeUtils.isIterableCollectionType(type)) {
      List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(type);
      // Only the first type argument is taken; with a null or empty argument list the method falls
      // through to any.
      if (arguments != null && !arguments.isEmpty()) return arguments.get(0);
    }
    // The any type carries this type's own source, not the iterable's.
    return JSAnyType.get(getSource());
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // If the iterable type substitutes to null, the result is null too rather than any.
    JSType iterableType = myIterableType.substitute(context);
    return iterableType == null ? null : computeComponentType(iterableType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Printed as #iter(...) around the iterable type's text, e.g. #iter(T) for a type parameter T.
    builder.append("#iter(");
    myIterableType.buildTypeText(format, builder);
    builder.append(")");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myIterableType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // The non-null iterable type is transformed directly, and the instance is reused when neither
    // it nor the source changed by identity.
    JSType iterableType = myIterableType.transformTypeHierarchy(childTransform);
    return iterableType == myIterableType && newSource == getSource() ? this : create(iterableType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return create(myIterableType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two such types are equivalent exactly when their wrapped iterable types are; the source is
    // not compared.
    return myIterableType.isEquivalentTo(((JSIterableComponentTypeImpl)type).myIterableType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myIterableType.hashCode();
  }
}
