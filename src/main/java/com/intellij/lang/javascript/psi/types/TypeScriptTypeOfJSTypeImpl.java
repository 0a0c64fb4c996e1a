/*
 * Stores only the dotted reference text and the source; it resolves the text again in each
 * substituteImpl call, starting from the source element. The serialized form is just the text.
 * Equivalence and hashing use both the text and the source element, so the same text written in
 * two places gives two different types.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Objects;

/**
 * The TypeScript type query {@code typeof a.b.c}, by the reference text: the type of what the first name resolves to from the
 * type's source element, then of each following property in turn; any where a step can't be followed.
 */
public final class TypeScriptTypeOfJSTypeImpl extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull String myReferenceText;

  public TypeScriptTypeOfJSTypeImpl(@NotNull String referenceText, @NotNull JSTypeSource source) {
    super(source);
    myReferenceText = referenceText;
  }

  /**
   * Read back by the type serializer: the reference text.
   */
  public TypeScriptTypeOfJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReferenceText = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferenceText, outputStream);
  }

  public @NotNull String getReferenceText() {
    return myReferenceText;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // For example, "a.b.c" splits into ["a", "b", "c"]: the first name is resolved and the rest
    // are property lookups.
    List<String> names = StringUtil.split(myReferenceText, ".");
    PsiElement sourceElement = getSourceElement();
    // Without a source element or any name, nothing is resolved and the result falls to any.
    PsiElement resolved = sourceElement != null && !names.isEmpty()
                          ? JSStubBasedPsiTreeUtil.resolveLocally(names.get(0), sourceElement) : null;
    // Only a resolved declaration owner gives a starting type; any other element ends in any.
    JSType type = resolved instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)resolved).getJSType() : null;
    // Each step looks the next name up as a property of the current type's record view; a missing
    // property sets type to null and stops the loop.
    for (int i = 1; i < names.size() && type != null; i++) {
      JSRecordType.PropertySignature property = type.asRecordType().findPropertySignature(names.get(i));
      type = property != null ? property.getJSType() : null;
    }
    // A step that cannot be followed yields any with this type's source, never null.
    return type != null ? type : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("typeof ").append(myReferenceText);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOfJSTypeImpl(myReferenceText, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Source elements are compared with Objects.equals, so two types without a source element
    // match on the text alone.
    return myReferenceText.equals(((TypeScriptTypeOfJSTypeImpl)type).myReferenceText) &&
           Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    // The source's hash joins the text's hash, in line with the source element check in
    // isEquivalentToWithSameClass.
    return Objects.hash(myReferenceText, getSourceHashCode());
  }
}
