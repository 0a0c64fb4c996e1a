/*
 * EL node whose references come solely from the reference providers registered for this element.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

public class ELExpressionWithReference extends ELExpressionBase {
  public ELExpressionWithReference(final ASTNode node) {
    super(node);
  }

  @NotNull
  public PsiReference[] getReferences() {
    PsiReference[] referencesFromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this);

    return referencesFromProviders;
  }

  /**
   * Returns the first provider reference, or null when no provider contributed one, so callers
   * must handle null.
   */
  public PsiReference getReference() {
    //noinspection ConstantConditions
    return ArrayUtil.getFirstElement(getReferences());
  }
}
