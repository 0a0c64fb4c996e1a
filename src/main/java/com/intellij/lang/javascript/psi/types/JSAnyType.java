/*
 * Represents the any type, tied to a source that records its language and strictness. Its
 * serialized form is only the language name and the strict flag, and deserialize reads them back
 * in that order into a source with no element. All instances are equivalent to one another and
 * hash to zero, so they match in equality checks whatever their source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type any (written {@code *} in JavaScript type annotations): every type is assignable to it.
 */
public class JSAnyType extends JSTypeBaseImpl {
  public JSAnyType(@NotNull JSTypeSource.SourceLanguage language) {
    // A language alone gives a source with no element, marked strict.
    this(new JSTypeSource(null, language, true));
  }

  protected JSAnyType(@NotNull JSTypeSource source) {
    super(source);
  }

  public static @NotNull JSAnyType get(@NotNull JSTypeSource source) {
    return new JSAnyType(source);
  }

  /**
   * Any, with the element as its source (explicitly declared where the element's language is strict).
   */
  public static @NotNull JSAnyType get(@Nullable PsiElement sourceElement) {
    return get(JSTypeSourceFactory.createTypeSource(sourceElement, true));
  }

  public static @NotNull JSAnyType getWithLanguage(@NotNull JSTypeSource.SourceLanguage language) {
    return new JSAnyType(language);
  }

  public static @NotNull JSAnyType getSimple() {
    return get(JSTypeSource.EMPTY);
  }

  public static @NotNull JSAnyType deserialize(@NotNull CharacterIterator inputStream) {
    // valueOf throws when the name is not a constant of the enum, so the written name must match
    // one exactly.
    JSTypeSource.SourceLanguage language = JSTypeSource.SourceLanguage.valueOf(JSTypeSerializer.readString(inputStream));
    boolean strict = JSTypeSerializer.readBoolean(inputStream);
    return get(new JSTypeSource(null, language, strict));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(getSource().getLanguage().name(), outputStream);
    JSTypeSerializer.writeBoolean(isSourceStrict(), outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    // TypeScript code and the presentable format both show any; every other case writes an
    // asterisk.
    typeTextBuilder.append(isTypeScript() || format == TypeTextFormat.PRESENTABLE ? "any" : "*");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSAnyType(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType rType, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // Every pair of instances counts as equivalent, which agrees with the constant hash of zero.
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return 0;
  }
}
