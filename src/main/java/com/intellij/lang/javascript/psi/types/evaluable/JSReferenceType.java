/*
 * Defers the type of a plain name until substitution, when the name is resolved locally from the
 * type's source element. Only the name is stored and serialized; the element travels with the
 * JSTypeSource. Equivalence and hashing therefore combine the name with that element, so the same
 * name written at two places does not give equivalent types. Every failure along the lookup yields
 * any, so substitution of this type never gives null.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of an unqualified reference, by its name: the type of what the name resolves to from the type's source element
 * (the declared or inferred type of a variable, parameter or property).
 */
public final class JSReferenceType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  /**
   * The identifier to resolve; its meaning depends on where the source element sits.
   */
  private final @NotNull String myReferenceName;

  public JSReferenceType(@NotNull String referenceName, @NotNull JSTypeSource source) {
    super(source);
    myReferenceName = referenceName;
  }

  /**
   * Read back by the type serializer: the name.
   */
  public JSReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Only the name is read back; the place to resolve from comes with the source.
    myReferenceName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferenceName, outputStream);
  }

  public @NotNull String getReferenceName() {
    return myReferenceName;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement sourceElement = getSourceElement();
    // Without a source element there is nowhere to resolve from, so the lookup is skipped and the
    // result becomes any.
    PsiElement resolved = sourceElement != null ? JSStubBasedPsiTreeUtil.resolveLocally(myReferenceName, sourceElement) : null;
    // Only a resolved element that is a JSTypeDeclarationOwner contributes a type; any other
    // resolved element, or none, leads to any.
    JSType type = resolved instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)resolved).getJSType() : null;
    return type != null ? type : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Text is a marker such as "#ref(foo)" for name foo, not a type expression a user could write.
    builder.append("#ref(");
    builder.append(myReferenceName);
    builder.append(")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSReferenceType(myReferenceName, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The source element takes part in equivalence because it decides what the name resolves to.
    return myReferenceName.equals(((JSReferenceType)type).myReferenceName) && Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same two parts equivalence compares: the name and the source.
    return Objects.hash(myReferenceName, getSourceHashCode());
  }
}
