package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * Base of the literal types of primitive values ({@code "a"}, {@code 1}, {@code true}, {@code 1n}): the value, and whether
 * the type may widen to its primitive type.
 */
public abstract class JSLiteralType<T> extends JSTypeBaseImpl implements JSPrimitiveLiteralType<T>, JSTypeWithWidening {
  private final @NotNull T myLiteral;
  private final boolean myAllowWidening;

  protected JSLiteralType(@NotNull T literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(source);
    myLiteral = literal;
    myAllowWidening = allowWidening;
  }

  /**
   * Read back by the type serializer: the widening flag, then the literal's text.
   */
  protected JSLiteralType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    myLiteral = parseLiteral(JSTypeSerializer.readString(inputStream));
  }

  protected abstract @NotNull T parseLiteral(@NotNull String text);

  /**
   * The literal as TypeScript writes it.
   */
  protected abstract @NotNull String getLiteralText();

  protected abstract @NotNull JSLiteralType<T> copy(@NotNull T literal, boolean allowWidening, @NotNull JSTypeSource source);

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    JSTypeSerializer.writeString(String.valueOf(myLiteral), outputStream);
  }

  @Override
  public final @NotNull T getLiteral() {
    return myLiteral;
  }

  @Override
  public final boolean allowWidening() {
    return myAllowWidening;
  }

  /**
   * The primitive type the literal widens to; with {@code onlyIfAllowed}, a literal that may not widen stays itself.
   */
  public @NotNull JSType widen(boolean onlyIfAllowed) {
    return onlyIfAllowed && !myAllowWidening ? this : asPrimitiveType();
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    return allowWidening == myAllowWidening ? this : copy(myLiteral, allowWidening, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(getLiteralText());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return copy(myLiteral, myAllowWidening, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A literal type takes only its own literal, whatever the other type's widening.
    return elementType instanceof JSLiteralType && myLiteral.equals(((JSLiteralType<?>)elementType).myLiteral);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myLiteral.equals(((JSLiteralType<?>)type).myLiteral) && myAllowWidening == ((JSLiteralType<?>)type).myAllowWidening;
  }

  @Override
  protected int hashCodeImpl() {
    return 31 * myLiteral.hashCode() + (myAllowWidening ? 1 : 0);
  }

  @Override
  public abstract @NotNull JSPrimitiveType asPrimitiveType();
}
