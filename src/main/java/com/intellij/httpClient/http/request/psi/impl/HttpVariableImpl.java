/*
 * PSI element for a variable usage that resolves its name to declarations. The name comes from the
 * identifier child, multiResolve asks HttpRequestPsiReferencesUtil for matches, and both resolve
 * and getReference build on multiResolve.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.httpClient.http.request.psi.references.HttpRequestPsiReferencesUtil;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class HttpVariableImpl extends HttpRequestCompositeElementImpl implements HttpVariable {
  public HttpVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return findChildByType(HttpRequestElementTypes.IDENTIFIER);
  }

  @Override
  public @Nullable String getName() {
    PsiElement identifier = getNameIdentifier();
    // Whitespace around the identifier text is trimmed; with no identifier child there is no name.
    return identifier != null ? identifier.getText().trim() : null;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    String name = getName();
    // Without a name nothing can match, so an empty array is returned without a lookup.
    return name == null ? ResolveResult.EMPTY_ARRAY : HttpRequestPsiReferencesUtil.getResolveResults(getProject(), getContainingFile(), name, this);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only an unambiguous match resolves: zero, two or more results give null, while the
    // poly-variant reference still sees them all.
    return results.length == 1 ? results[0].getElement() : null;
  }

  /** A reference from the name to its declarations, as a variable in a message body has. */
  @Override
  public @Nullable PsiReference getReference() {
    PsiElement identifier = getNameIdentifier();
    if (identifier == null) return null;
    // The range is the identifier's range made relative to this element: an element at 40 with an
    // identifier spanning 42 to 46 gives 2 to 6.
    return new PsiPolyVariantReferenceBase<HttpVariableImpl>(this, identifier.getTextRange().shiftLeft(getTextRange().getStartOffset())) {
      @Override
      public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        // Delegating keeps the reference and the element resolving the same way.
        return HttpVariableImpl.this.multiResolve(incompleteCode);
      }
    };
  }
}
