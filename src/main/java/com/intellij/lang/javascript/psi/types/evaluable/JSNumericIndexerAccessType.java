package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSOperandTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type of an element access with a number index, {@code o[n]}, where o has the given type: the element type of an array,
 * the union of a tuple's elements, or the type of o's number (else string) index signature; any where o has none.
 */
public final class JSNumericIndexerAccessType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  public JSNumericIndexerAccessType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the indexed type.
   */
  public JSNumericIndexerAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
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
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSNumericIndexerAccessType(type, source);
  }
}
