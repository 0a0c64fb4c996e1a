/*
 * Forms the base of module references whose target comes from a subclass's `doResolve`. The
 * reference keeps the module name text and the offset of that text inside its element. Resolution
 * goes through the project's `ResolveCache`, so `doResolve` runs again only after the cache is
 * dropped. `resolve` reduces the cached results to a single element. Renames and rebinding leave
 * the text unchanged.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSResolvableModuleReference implements PsiPolyVariantReference,JSModuleBaseReference {
  @NotNull
  private final String myReferenceText;

  @NotNull
  protected final PsiElement myElement;
  /**
   * This is the offset of the unquoted module name inside the element, which places the
   * reference's range.
   */
  private final int myOffset;

  public JSResolvableModuleReference(@NotNull PsiElement element, @NotNull String unquotedEscapedModuleName, int offset) {
    myReferenceText = unquotedEscapedModuleName;
    myOffset = offset;
    myElement = element;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // The range starts at the offset and is as long as the stored name; for example, offset 1 and
    // name "lodash" give [1, 7).
    return TextRange.from(myOffset, getCanonicalText().length());
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final ResolveResult[] results = multiResolve(false);
    return JSResolveResult.resolve(results);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // A rename of the target does not rewrite this reference's text.
    return null;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding reports success by returning the target and leaves the text unchanged.
    return element;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myReferenceText;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    final ResolveResult[] results = ResolveCache.getInstance(myElement.getProject())
      .resolveWithCaching(this, (ref, incomplete) -> doResolve(getElement()), false, incompleteCode);
    return results;
  }

  protected abstract ResolveResult @NotNull [] doResolve(@NotNull PsiElement element);

  @Override
  public boolean isSoft() {
    // Not soft, so the platform reports the reference as an error when it does not resolve.
    return false;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Matching compares the stored name text and the candidate element through the shared JS
    // helper.
    return JSReferenceUtil.isReferenceTo(this, myReferenceText, element);
  }
}
