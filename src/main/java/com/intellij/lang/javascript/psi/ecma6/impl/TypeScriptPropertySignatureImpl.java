/*
 * Models one property signature of an interface or object type and reads its name, computed name
 * and written type from its children. getNameIdentifier scans the leading children for the name
 * leaf, and both getName and setName build on it, so a change to that scan changes reading and
 * renaming together. getJSType turns the text of the type child into a JSType whose source is this
 * signature.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a property signature of an interface or object type ({@code readonly name?: T}, {@code "a-b": T}, {@code [key]: T}).
 */
public class TypeScriptPropertySignatureImpl extends JSStubElementImpl<TypeScriptPropertySignatureStub>
  implements TypeScriptPropertySignature, JSTypeDeclarationOwner {
  public TypeScriptPropertySignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptPropertySignatureImpl(@NotNull TypeScriptPropertySignatureStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** The last name leaf before the type (a modifier such as {@code readonly} comes before it); null for a computed name. */
  @Override
  public @Nullable String getName() {
    PsiElement name = getNameIdentifier();
    if (name == null) return null;
    // A quoted name is returned unquoted, so "a-b" gives a-b, while an identifier or keyword name
    // is returned as written.
    return JSTokenTypes.STRING_LITERALS.contains(name.getNode().getElementType()) ? StringUtil.unquoteString(name.getText()) : name.getText();
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode name = null;
    // Only the leading children are walked: the loop stops at the colon or at the first composite
    // child, such as a computed name or a type, so a leaf after them is never taken as the name.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.COLON || child.getFirstChildNode() != null) break;
      // Later matches overwrite earlier ones, so the matching leaf nearest the colon is the one
      // returned.
      if (JSTokenTypes.STRING_LITERALS.contains(child.getElementType()) || JSKeywordSets.PROPERTY_NAMES.contains(child.getElementType())) name = child;
    }
    return name != null ? name.getPsi() : null;
  }

  /** Renames the name leaf (a quoted name keeps its quotes); the usages are renamed through their references. */
  @Override
  public PsiElement setName(@NotNull String name) {
    PsiElement leaf = getNameIdentifier();
    // A computed name such as [key] has no name leaf, so renaming throws instead of changing
    // nothing.
    if (leaf == null) throw new IncorrectOperationException("A property signature without a name is not renamed: " + name);
    IElementType type = leaf.getNode().getElementType();
    // The first character of the old literal is its quote, reused on both sides so a single-quoted
    // name stays single-quoted; for an identifier leaf quote stays empty.
    String quote = JSTokenTypes.STRING_LITERALS.contains(type) ? leaf.getText().substring(0, 1) : "";
    // Without a quote the new token is an identifier; with one it keeps the old literal's type.
    // Renaming 'a-b' to x-y writes 'x-y'.
    leaf.replace(JSChangeUtil.createTokenElement(this, quote.isEmpty() ? JSTokenTypes.IDENTIFIER : type, quote + name + quote));
    // Returns the signature itself, not the replaced leaf.
    return this;
  }

  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    // The bracketed name child; null for a plain or quoted name, which getNameIdentifier handles
    // instead.
    return PsiTreeUtil.getChildOfType(this, ES6ComputedName.class);
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    // The first type declaration among the direct children.
    return PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
  }

  /** The written type; null where none is written. */
  @Override
  public @Nullable JSType getJSType() {
    PsiElement typeElement = getTypeElement();
    // Builds a new JSType from the type's text on each call, with a source pointing back at this
    // signature.
    return typeElement != null ? JSTypeParser.createType(getProject(), typeElement.getText(), JSTypeSourceFactory.createTypeSource(this, true)) : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the dedicated callback; any other visitor sees a plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptPropertySignature(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
