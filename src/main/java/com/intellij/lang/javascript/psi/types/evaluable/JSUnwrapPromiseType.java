package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.List;

/**
 * The type {@code await x} gives where x has the given type: the value a promise (Promise or PromiseLike, nested ones too)
 * resolves to; any other type is its own result.
 */
public final class JSUnwrapPromiseType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myType;

  public JSUnwrapPromiseType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the awaited type.
   */
  public JSUnwrapPromiseType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  /**
   * The value the promise type resolves to, through nested promises; the type itself where it is no promise.
   */
  public static @NotNull JSType unwrapPromise(@NotNull JSType type) {
    JSType current = type;
    while (true) {
      String name = JSTypeUtils.getQualifiedNameMatchingType(current, true);
      List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(current);
      if (!("Promise".equals(name) || "PromiseLike".equals(name)) || arguments == null || arguments.size() != 1) return current;
      current = arguments.get(0);
    }
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = myType.substitute(context);
    return substituted == null ? null : unwrapPromise(substituted);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Awaited<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : new JSUnwrapPromiseType(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSUnwrapPromiseType(myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSUnwrapPromiseType)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
