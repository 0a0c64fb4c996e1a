package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The return type of a generator function whose body yields values of the given type: a Generator of those values.
 */
public final class JSGeneratorReturnType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  public JSGeneratorReturnType(@NotNull JSType yieldedType, @NotNull JSTypeSource source) {
    super(yieldedType, source);
  }

  /**
   * Read back by the type serializer: the yielded type.
   */
  public JSGeneratorReturnType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType yielded) {
    JSType generator = JSNamedTypeFactory.createType("Generator", getSource(), JSContext.INSTANCE);
    return new JSGenericTypeImpl(getSource(), generator, yielded);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Generator<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSGeneratorReturnType(type, source);
  }
}
