package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The return type of an async function whose body returns values of the given type: a Promise of those values (a returned
 * promise is not wrapped again).
 */
public final class JSAsyncReturnType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  public JSAsyncReturnType(@NotNull JSType returnedType, @NotNull JSTypeSource source) {
    super(returnedType, source);
  }

  /**
   * Read back by the type serializer: the returned type.
   */
  public JSAsyncReturnType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType returned) {
    JSType promise = JSNamedTypeFactory.createType("Promise", getSource(), JSContext.INSTANCE);
    return new JSGenericTypeImpl(getSource(), promise, JSUnwrapPromiseType.unwrapPromise(returned));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Promise<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSAsyncReturnType(type, source);
  }
}
