package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of a CommonJS {@code require("module")} call: the exports of the module, found by the evaluator that resolves
 * the module's name.
 */
public final class JSRequireCallExpressionType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull String myModuleReference;

  /**
   * @param moduleReference the module argument as written, quotes included
   */
  public JSRequireCallExpressionType(@NotNull String moduleReference, @NotNull JSTypeSource source) {
    super(source);
    myModuleReference = moduleReference;
  }

  /**
   * Read back by the type serializer: the module argument.
   */
  public JSRequireCallExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myModuleReference = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myModuleReference, outputStream);
  }

  /**
   * The name of the required module, without quotes.
   */
  public @NotNull String resolveReferencedModule() {
    return StringUtil.unquoteString(myModuleReference);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("#require(");
    builder.append(myModuleReference);
    builder.append(")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRequireCallExpressionType(myModuleReference, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myModuleReference.equals(((JSRequireCallExpressionType)type).myModuleReference);
  }

  @Override
  protected int hashCodeImpl() {
    return myModuleReference.hashCode();
  }
}
