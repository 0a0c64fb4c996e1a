package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSOperandTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;
import java.util.List;

/**
 * The type {@code await x} gives where x has the given type: the value a promise (Promise or PromiseLike, nested ones too)
 * resolves to; any other type is its own result.
 */
public final class JSUnwrapPromiseType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  public JSUnwrapPromiseType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the awaited type.
   */
  public JSUnwrapPromiseType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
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
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return unwrapPromise(type);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Awaited<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSUnwrapPromiseType(type, source);
  }
}
