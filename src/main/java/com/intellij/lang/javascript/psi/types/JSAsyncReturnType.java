package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The return type of an async function whose body returns values of the given type: a Promise of those values (a returned
 * promise is not wrapped again).
 */
public final class JSAsyncReturnType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myReturnedType;

  public JSAsyncReturnType(@NotNull JSType returnedType, @NotNull JSTypeSource source) {
    super(source);
    myReturnedType = returnedType;
  }

  /**
   * Read back by the type serializer: the returned type.
   */
  public JSAsyncReturnType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReturnedType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myReturnedType, outputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType returned = myReturnedType.substitute(context);
    if (returned == null) return null;
    JSType promise = JSNamedTypeFactory.createType("Promise", getSource(), JSContext.INSTANCE);
    return new JSGenericTypeImpl(getSource(), promise, JSUnwrapPromiseType.unwrapPromise(returned));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Promise<");
    myReturnedType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myReturnedType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myReturnedType.transformTypeHierarchy(childTransform);
    return type == myReturnedType && newSource == getSource() ? this : new JSAsyncReturnType(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSAsyncReturnType(myReturnedType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myReturnedType.isEquivalentTo(((JSAsyncReturnType)type).myReturnedType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myReturnedType.hashCode();
  }
}
