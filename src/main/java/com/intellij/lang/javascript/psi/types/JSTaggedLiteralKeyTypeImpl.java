package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A string literal key tagged with the name of the object it is a key of (a key of a JavaScript object literal or enum-like
 * object): it reads as the string literal, but keys of different objects with the same spelling stay apart.
 */
public final class JSTaggedLiteralKeyTypeImpl extends JSStringLiteralTypeImpl {
  private final @NotNull String myTag;

  public JSTaggedLiteralKeyTypeImpl(@NotNull String key, @NotNull String tag, boolean allowWidening, @NotNull JSTypeSource source) {
    super(key, allowWidening, source);
    myTag = tag;
  }

  /** Read back by the type serializer: the literal's fields, then the tag. */
  public JSTaggedLiteralKeyTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myTag = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myTag, outputStream);
  }

  public @NotNull String getTag() {
    return myTag;
  }

  @Override
  protected @NotNull JSLiteralType<String> copy(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new JSTaggedLiteralKeyTypeImpl(literal, myTag, allowWidening, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myTag.equals(((JSTaggedLiteralKeyTypeImpl)type).myTag);
  }

  @Override
  protected int hashCodeImpl() {
    return 31 * super.hashCodeImpl() + myTag.hashCode();
  }
}
