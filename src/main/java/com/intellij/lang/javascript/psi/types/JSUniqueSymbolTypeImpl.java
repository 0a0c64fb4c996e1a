package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The TypeScript type {@code unique symbol}: the one symbol held by the declaration the type comes from, a subtype of symbol.
 */
public final class JSUniqueSymbolTypeImpl extends JSTypeBaseImpl {
  public JSUniqueSymbolTypeImpl(@NotNull JSTypeSource source) {
    super(source);
  }

  /** Read back by the type serializer; the declaration is the source's element, so nothing else is read. */
  public JSUniqueSymbolTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    this(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
  }

  /**
   * The symbol type this unique symbol belongs to.
   */
  public @NotNull JSType asPrimitiveType() {
    return new JSSymbolType(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("unique symbol");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSUniqueSymbolTypeImpl(source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Only the same declaration's symbol is the same unique symbol.
    return elementType instanceof JSUniqueSymbolTypeImpl && Objects.equals(getSourceElement(), elementType.getSourceElement());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    return getSourceHashCode();
  }
}
