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
 * The number keys of a type ({@code Extract<keyof T, number>}): once T is known, the union of its numeric property names as
 * number literals, and {@code number} where it has a string or number index signature.
 */
public final class JSTypeNumericKeyTypeImpl extends JSTypeBaseImpl {
  private final @NotNull JSType myType;

  public JSTypeNumericKeyTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the type whose keys are taken.
   */
  public JSTypeNumericKeyTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = myType.substitute(context);
    if (substituted == null) return null;
    if (substituted instanceof JSGenericParameterType) return substituted == myType ? this : new JSTypeNumericKeyTypeImpl(substituted, getSource());
    return JSTypeKeyTypeImpl.keysOf(substituted, true, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Extract<keyof ");
    myType.buildTypeText(format, builder);
    builder.append(", number>");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : new JSTypeNumericKeyTypeImpl(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeNumericKeyTypeImpl(myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSTypeNumericKeyTypeImpl)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
