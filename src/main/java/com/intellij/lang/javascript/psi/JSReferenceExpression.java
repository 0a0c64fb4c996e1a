package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSReferenceExpression extends JSQualifiedExpression, JSElvisOwner, JSPsiReferenceElement, PsiPolyVariantReference {
  /** The expression before the dot, or null for an unqualified name. */
  @Nullable JSExpression getQualifier();

  default boolean hasQualifier() {
    return getQualifier() != null;
  }

  /** Puts the new name in place of the name leaf; the reference is returned. */
  default @NotNull PsiElement handleElementRename(@NotNull String newElementName) {
    PsiElement nameElement = getReferenceNameElement();
    if (nameElement != null) {
      nameElement.replace(JSChangeUtil.createTokenElement(this, newElementName.startsWith("#") ? JSTokenTypes.PRIVATE_IDENTIFIER : JSTokenTypes.IDENTIFIER, newElementName));
    }
    return this;
  }

  /** Whether the reference stands for the element: one of the declarations it resolves to is the element. */
  default boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (element.getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  /** The expression is its own reference, so a reference search over the tree finds it. */
  @Override
  default @Nullable PsiReference getReference() {
    return this;
  }

  @Override
  default @NotNull PsiElement getElement() {
    return this;
  }

  /** The range of the name leaf within the expression; the whole expression where the name is missing. */
  @Override
  default @NotNull TextRange getRangeInElement() {
    PsiElement nameElement = getReferenceNameElement();
    return nameElement != null ? TextRange.from(nameElement.getStartOffsetInParent(), nameElement.getTextLength())
                               : new TextRange(0, getTextLength());
  }

  @Override
  default @NotNull String getCanonicalText() {
    return getText();
  }

  /** Makes the reference name the element: its name is put in place of the name leaf. */
  @Override
  default PsiElement bindToElement(@NotNull PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name != null ? handleElementRename(name) : this;
  }

  @Override
  default boolean isSoft() {
    return false;
  }

  /** The name leaf after the qualifier. */
  @Nullable PsiElement getReferenceNameElement();

  /** The name after the qualifier; null where the code is incomplete. */
  default @Nullable String getReferenceName() {
    PsiElement nameElement = getReferenceNameElement();
    return nameElement != null ? nameElement.getText() : null;
  }

  /** The name after the qualifier, as getReferenceName. */
  default @Nullable String getReferencedName() {
    return getReferenceName();
  }

  /** The referenced name, as getReferenceName. */
  default @Nullable String getName() {
    return getReferenceName();
  }

  /** The declarations the reference stands for, by its dialect's resolver. */
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);

  /** The single declaration the reference stands for; null where there is none or more than one. */
  default @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
