/*
 * Keeps two shared unknown types, one for TypeScript and one for JS; the private constructor means
 * no other instances exist, so serialization writes just a one-letter language marker and
 * copyWithNewSource maps any source back onto one of them.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type unknown: every type is assignable to it, and in TypeScript it is assignable only to any and unknown.
 */
public final class JSUnknownType extends JSTypeBaseImpl {
  public static final JSUnknownType JS_INSTANCE = new JSUnknownType(new JSTypeSource(null, JSTypeSource.SourceLanguage.JS, true));
  public static final JSUnknownType TS_INSTANCE = new JSUnknownType(new JSTypeSource(null, JSTypeSource.SourceLanguage.TS, true));

  private JSUnknownType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Only the language survives serialization, since the source element is always null here.
    JSTypeSerializer.writeString(isTypeScript() ? "t" : "j", outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    typeTextBuilder.append("unknown");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Any non-TypeScript source, ActionScript included, maps to JS_INSTANCE.
    return source.isTypeScript() ? TS_INSTANCE : JS_INSTANCE;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType rType, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // Both instances count as equivalent whatever their language.
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    // A constant hash keeps hashing consistent with that equivalence.
    return 0;
  }
}
