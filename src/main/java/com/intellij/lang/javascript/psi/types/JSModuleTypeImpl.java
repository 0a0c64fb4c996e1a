package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The module object of the file the type's source is in (what a CommonJS module's top-level {@code this} and
 * {@code module.exports} are): its exports, found by the evaluator that resolves the file's exports.
 */
public final class JSModuleTypeImpl extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  public JSModuleTypeImpl(@NotNull JSTypeSource source) {
    super(source);
  }

  /** Read back by the type serializer; the type has nothing of its own to read besides its source. */
  public JSModuleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    this(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("#module");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSModuleTypeImpl(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return Objects.equals(getSource().getScope(), type.getSource().getScope());
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hashCode(getSource().getScope());
  }
}
