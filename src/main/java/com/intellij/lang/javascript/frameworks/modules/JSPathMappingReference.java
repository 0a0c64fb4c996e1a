/*
 * Soft reference from a range of an element to the element that declares a path mapping, taken
 * from the mapping info each time it resolves. Renames and moves leave the text alone, and being
 * soft, an unresolved mapping is not reported as an error.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Soft reference from an alias ({@code @app} of {@code @app/util}) to the element that declares its mapping (a tsconfig
 * "paths" entry).
 */
public class JSPathMappingReference implements PsiPolyVariantReference {
  @NotNull private final PsiElement myElement;
  @NotNull private final TextRange myRange;
  @NotNull private final JSModuleMappingInfo myMappingInfo;
  @NotNull private final String myText;

  public JSPathMappingReference(@NotNull PsiElement element,
                                @NotNull TextRange range,
                                @NotNull JSModuleMappingInfo mappingInfo,
                                @NotNull String text) {
    myElement = element;
    myRange = range;
    myMappingInfo = mappingInfo;
    myText = text;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiElement target = myMappingInfo.getElement();
    // Yields an empty array when the mapping has no declaring element, and otherwise exactly one
    // result.
    return target == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new PsiElementResolveResult(target)};
  }

  @Override
  public @Nullable PsiElement resolve() {
    return myMappingInfo.getElement();
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return myRange;
  }

  @Override
  public @NotNull String getCanonicalText() {
    // The text given at construction, not the element's text within the range.
    return myText;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    // The alias text is never rewritten; the unchanged element is returned.
    return myElement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    return myElement;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return element.getManager().areElementsEquivalent(element, resolve());
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}
