package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIntrinsicTypeKind;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The TypeScript keyword type {@code intrinsic}, the body of the library's string mapping aliases
 * ({@code type Uppercase<S extends string> = intrinsic}); the kind tells which mapping it is, null where it is not known.
 */
public final class TypeScriptIntrinsicJSTypeImpl extends JSPrimitiveTypeImpl {
  private final @Nullable TypeScriptIntrinsicTypeKind myKind;

  public TypeScriptIntrinsicJSTypeImpl(@NotNull JSTypeSource source, @Nullable TypeScriptIntrinsicTypeKind kind) {
    super(source, JSTypeContext.INSTANCE);
    myKind = kind;
  }

  /**
   * Read back by the type serializer: the base fields, then the kind's constant name (empty where there is none).
   */
  public TypeScriptIntrinsicJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    String kind = JSTypeSerializer.readString(inputStream);
    myKind = kind.isEmpty() ? null : TypeScriptIntrinsicTypeKind.valueOf(kind);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myKind != null ? myKind.name() : "", outputStream);
  }

  public @Nullable TypeScriptIntrinsicTypeKind getKind() {
    return myKind;
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "intrinsic";
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    typeTextBuilder.append(getPrimitiveTypeText());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptIntrinsicJSTypeImpl(source, myKind);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myKind == ((TypeScriptIntrinsicJSTypeImpl)type).myKind;
  }

  @Override
  protected int hashCodeImpl() {
    return 31 * super.hashCodeImpl() + (myKind != null ? myKind.ordinal() + 1 : 0);
  }
}
