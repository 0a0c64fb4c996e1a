package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of an element access with a number index, {@code o[n]}, where o has the given type: the element type of an array,
 * the union of a tuple's elements, or the type of o's number (else string) index signature; any where o has none.
 */
public final class JSNumericIndexerAccessType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myType;

  public JSNumericIndexerAccessType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the indexed type.
   */
  public JSNumericIndexerAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType type = myType.substitute(context);
    if (type == null) return null;
    JSType element =
      TypeScriptIndexedAccessJSTypeImpl.getMemberType(type, JSNamedTypeFactory.createNumberPrimitiveType(getSource()), getSource());
    return element != null ? element : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myType.buildTypeText(format, builder);
    builder.append("[number]");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : new JSNumericIndexerAccessType(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNumericIndexerAccessType(myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSNumericIndexerAccessType)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
