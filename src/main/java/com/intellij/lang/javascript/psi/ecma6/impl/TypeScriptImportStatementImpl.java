/*
 * Implements the PSI element for an import-equals declaration, exposing its local name, renaming
 * and the target on the right of the equals sign. The name is read by scanning the node's direct
 * children for the first identifier token, and renaming swaps that token for a newly created
 * identifier. The right-hand side has two accessors, one for an external module reference and one
 * for an entity name. Resolution goes through the child references.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * PSI of a TypeScript import-equals declaration: import x = require("m") or import x = A.B.
 */
public class TypeScriptImportStatementImpl extends JSStubElementImpl<TypeScriptImportStatementStub> implements TypeScriptImportStatement {
  public TypeScriptImportStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptImportStatementImpl(@NotNull TypeScriptImportStatementStub stub) {
    super(stub, TypeScriptStubElementTypes.TYPESCRIPT_IMPORT_STATEMENT);
  }

  /** The identifier after {@code import}. */
  @Override
  public @Nullable String getName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Only direct child tokens are scanned, so identifiers inside child nodes such as the entity
      // name are not visited and the first IDENTIFIER found is the local name.
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) return child.getText();
    }
    return null;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    PsiElement nameIdentifier = getNameIdentifier();
    // A declaration with no name identifier cannot be renamed, so an IncorrectOperationException
    // carrying the requested name is thrown instead of doing nothing.
    if (nameIdentifier == null) throw new IncorrectOperationException("An import without a name is not renamed: " + name);
    // The identifier token is replaced in place, and the declaration itself is returned as the
    // renamed element.
    nameIdentifier.replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  /** What the references of the part after the equals sign (the entity name or the required module) resolve to. */
  @Override
  public @NotNull Collection<? extends PsiElement> findReferencedElements() {
    return JSResolveResult.resolveChildReferences(this);
  }

  @Override
  public @Nullable TypeScriptExternalModuleReference getExternalModuleReference() {
    // Returns null when no external module reference is among the direct children, as in the A.B
    // form.
    return PsiTreeUtil.getChildOfType(this, TypeScriptExternalModuleReference.class);
  }

  @Override
  public @Nullable TypeScriptEntityName getInternalModuleReference() {
    // Returns null when no entity name is among the direct children, as in the require form.
    return PsiTreeUtil.getChildOfType(this, TypeScriptEntityName.class);
  }
}
