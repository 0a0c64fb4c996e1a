/*
 * Represents a namespace by its optional qualified name, on top of the type context kept by the
 * named-type base. Serializing writes the base's context, then a flag for whether a name exists,
 * then the name's text; the reading constructor takes them back in that order. Equivalence and
 * hashing combine the context with the name, so the same name seen statically and as instances
 * gives two different types.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A namespace as a type: the qualified name a declaration belongs to (null for the global one), seen statically or as instances.
 */
public class JSNamespaceImpl extends JSNamedType implements JSNamespace {
  /**
   * A null name prints as empty text and is written as a false flag with no string after it.
   */
  private final @Nullable JSQualifiedName myQualifiedName;

  public JSNamespaceImpl(@Nullable JSQualifiedName qualifiedName, @NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
    myQualifiedName = qualifiedName;
  }

  /**
   * Read back by the type serializer: the base fields, whether a name follows, then the name.
   */
  public JSNamespaceImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // The flag tells whether a string follows; the name is rebuilt from its dotted text.
    myQualifiedName = JSTypeSerializer.readBoolean(inputStream) ? JSQualifiedNameImpl.fromQualifiedName(JSTypeSerializer.readString(inputStream)) : null;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myQualifiedName != null, outputStream);
    if (myQualifiedName != null) JSTypeSerializer.writeString(myQualifiedName.getQualifiedName(), outputStream);
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    return myQualifiedName;
  }

  public @NotNull JSNamespaceImpl copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // Returns this when the context is already the one asked for; otherwise it copies, keeping the
    // name and source.
    return typeContext == getTypeContext() ? this : new JSNamespaceImpl(myQualifiedName, getSource(), typeContext);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    // Example: a static namespace named a.b prints "typeof a.b" in TypeScript and "a.b" in
    // JavaScript; the global one prints "" either way.
    if (getTypeContext() == JSTypeContext.STATIC && isTypeScript() && myQualifiedName != null) {
      typeTextBuilder.append("typeof ");
    }
    typeTextBuilder.append(myQualifiedName != null ? myQualifiedName.getQualifiedName() : "");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNamespaceImpl(myQualifiedName, source, getTypeContext());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           Objects.equals(myQualifiedName, ((JSNamespaceImpl)type).myQualifiedName);
  }

  @Override
  protected int hashCodeImpl() {
    // Mixes the base's context hash with the name's hash, matching the two checks in equivalence.
    return 31 * super.hashCodeImpl() + Objects.hashCode(myQualifiedName);
  }
}
