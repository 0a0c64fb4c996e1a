package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of a value stored in a mutable place, taken from an initializer: the initializer's type with its literal types
 * widened to their primitive types ({@code let a = "x"} has type string), which substitution does.
 */
public final class JSWidenType extends JSTypeBaseImpl implements JSCodeBasedType {
  private final @NotNull JSType myType;

  public JSWidenType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  /**
   * Read back by the type serializer: the widened type.
   */
  public JSWidenType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  /**
   * The type for a value stored at the element: wrapped for widening unless the element is a const context, where literal
   * types are kept.
   */
  @Contract("null, _ -> null")
  public static @Nullable JSType createWidening(@Nullable JSType type, @NotNull PsiElement element) {
    if (type == null || isConstContext(element)) return type;
    return new JSWidenType(type, type.getSource());
  }

  /**
   * Whether values stored at the element keep their literal types: a const variable is such a place.
   */
  public static boolean isConstContext(@Nullable PsiElement element) {
    return element instanceof JSVariable && ((JSVariable)element).isConst();
  }

  /**
   * The type as a const context sees it: with {@code keepLiterals}, literal types may no longer widen; otherwise they are
   * widened now.
   */
  public static @NotNull JSType getTypeInConstContext(@NotNull JSType type, boolean keepLiterals, @NotNull JSEvaluateContext context) {
    JSType unwrapped = type instanceof JSWidenType ? ((JSWidenType)type).myType : type;
    if (!keepLiterals) return JSTypeUtils.widenLiteralTypes(unwrapped);
    return unwrapped.transformTypeHierarchy(t -> t instanceof JSTypeWithWidening && ((JSTypeWithWidening)t).allowWidening()
                                                 ? ((JSTypeWithWidening)t).copyWithAllowWidening(false)
                                                 : t);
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
    JSType substituted = myType.substitute(context);
    return substituted == null ? null : JSTypeUtils.widenLiteralTypes(substituted);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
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
    return type == myType && newSource == getSource() ? this : new JSWidenType(type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSWidenType(myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSWidenType)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }
}
