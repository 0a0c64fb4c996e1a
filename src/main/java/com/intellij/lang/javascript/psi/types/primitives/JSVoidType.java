package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type void: what a function that returns no value returns.
 */
public class JSVoidType extends JSTypeBaseImpl {
  public JSVoidType(@NotNull JSTypeSource source) {
    super(source);
  }

  /** Read back by the type serializer; the type has nothing of its own to read besides its source. */
  public JSVoidType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    this(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    typeTextBuilder.append("void");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSVoidType(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType rType, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return 0;
  }
}
