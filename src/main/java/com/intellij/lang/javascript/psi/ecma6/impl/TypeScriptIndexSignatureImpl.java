/*
 * Implements the PSI element for an index signature, giving access to the key's name, the key's
 * type and the value type. The key is found as the first parameter child node. Its name is that
 * node's first child when that child is an identifier-like token, and its type is the type
 * declaration inside it. Both types are built by parsing the text of the matching type declaration
 * child through JSTypeParser, with this signature as the type source.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexSignatureStub;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an index signature of an interface or object type ({@code [key: string]: T}): the key is a parameter node holding
 * its name and type, the value type follows the brackets.
 */
public class TypeScriptIndexSignatureImpl extends JSStubElementImpl<TypeScriptIndexSignatureStub> implements TypeScriptIndexSignature {
  public TypeScriptIndexSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptIndexSignatureImpl(@NotNull TypeScriptIndexSignatureStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** An index signature has no name. */
  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public @Nullable PsiElement getParameterNameElement() {
    ASTNode key = getNode().findChildByType(TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER);
    ASTNode name = key != null ? key.getFirstChildNode() : null;
    // For [key: string]: T the parameter's first child is the key token; if the first child is of
    // any other kind, no name element is returned.
    return name != null && JSKeywordSets.IDENTIFIER_NAMES.contains(name.getElementType()) ? name.getPsi() : null;
  }

  @Override
  public @Nullable JSType getMemberParameterType() {
    ASTNode key = getNode().findChildByType(TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER);
    // The key's type is looked up inside the parameter node, not at this level, and a missing
    // parameter gives null.
    return key != null ? createType(PsiTreeUtil.getChildOfType(key.getPsi(), JSTypeDeclaration.class)) : null;
  }

  @Override
  public @Nullable JSType getMemberType() {
    // The first type declaration that is a direct child of the signature is the value type,
    // because the key's type sits inside the parameter node and is not a direct child.
    return createType(PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class));
  }

  private @Nullable JSType createType(@Nullable JSTypeDeclaration typeElement) {
    // Types are built from the declaration's source text, and a null declaration yields a null
    // type rather than an error.
    return typeElement != null ? JSTypeParser.createType(getProject(), typeElement.getText(), JSTypeSourceFactory.createTypeSource(this, true)) : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript-aware visitors get the index-signature hook, and all others get the generic
    // element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptIndexSignature(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
