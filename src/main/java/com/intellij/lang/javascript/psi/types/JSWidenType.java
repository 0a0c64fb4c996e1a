package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of a value stored in a mutable place, taken from an initializer: the initializer's type with its literal types
 * widened to their primitive types ({@code let a = "x"} has type string), which substitution does.
 */
public final class JSWidenType extends JSOperandTypeBase implements JSCodeBasedType {
  public JSWidenType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the widened type.
   */
  public JSWidenType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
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

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return JSTypeUtils.widenLiteralTypes(type);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSWidenType(type, source);
  }
}
