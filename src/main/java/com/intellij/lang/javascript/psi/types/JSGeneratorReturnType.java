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
 * The return type of a generator function whose body yields values of the given type: a Generator of those values.
 */
public final class JSGeneratorReturnType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myYieldedType;

  public JSGeneratorReturnType(@NotNull JSType yieldedType, @NotNull JSTypeSource source) {
    super(source);
    myYieldedType = yieldedType;
  }

  /**
   * Read back by the type serializer: the yielded type.
   */
  public JSGeneratorReturnType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myYieldedType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myYieldedType, outputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType yielded = myYieldedType.substitute(context);
    if (yielded == null) return null;
    JSType generator = JSNamedTypeFactory.createType("Generator", getSource(), JSContext.INSTANCE);
    return new JSGenericTypeImpl(getSource(), generator, yielded);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Generator<");
    myYieldedType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myYieldedType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myYieldedType.transformTypeHierarchy(childTransform);
    return type == myYieldedType && newSource == getSource() ? this : new JSGeneratorReturnType(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSGeneratorReturnType(myYieldedType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myYieldedType.isEquivalentTo(((JSGeneratorReturnType)type).myYieldedType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myYieldedType.hashCode();
  }
}
