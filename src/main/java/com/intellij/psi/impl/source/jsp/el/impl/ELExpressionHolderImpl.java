/*
 * Wraps an EL fragment as a child of XML markup, so tag navigation and element processing can
 * treat it like any other tag child. Unlike its base, it reports the language of its own element
 * type, dispatches to visitELExpressionHolder, and tells JSF fragments apart by their opening
 * token.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.jsp.el.ELElementVisitor;
import com.intellij.psi.jsp.el.ELExpressionHolder;
import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.xml.util.XmlUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELExpressionHolderImpl extends ELExpressionBase implements ELExpressionHolder, XmlTagChild {
  public ELExpressionHolderImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  public @Nullable XmlTag getParentTag() {
    PsiElement parent = getParent();
    // Only a direct XmlTag parent counts, and any element in between yields null.
    return (parent instanceof XmlTag) ? (XmlTag) parent : null;
  }

  public XmlTagChild getNextSiblingInTag() {
    PsiElement child = getNextSibling();
    // Siblings are not skipped: a neighbour that is not an XmlTagChild gives null rather than the
    // next one that is.
    return (child instanceof XmlTagChild) ? (XmlTagChild) child : null;
  }

  public XmlTagChild getPrevSiblingInTag() {
    PsiElement child = getPrevSibling();
    return (child instanceof XmlTagChild) ? (XmlTagChild) child : null;
  }

  public boolean processElements(final PsiElementProcessor processor, PsiElement place) {
    // The place argument is ignored, and traversal starts from this holder.
    return XmlUtil.processXmlElements(this,processor,false);
  }

  public String toString() {
    return "ELExpressionHolder";
  }

  @Override
  public boolean isJSFELHolder() {
    PsiElement firstChild = getFirstChild();
    // True only when the first child is a leaf of type JSF_EL_START; a composite first child or
    // any other token gives false.
    return firstChild instanceof LeafPsiElement && ((LeafPsiElement) firstChild).getElementType() == ELTokenType.JSF_EL_START;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELElementVisitor) ((ELElementVisitor)psiElementVisitor).visitELExpressionHolder(this);
    else psiElementVisitor.visitElement(this);
  }
}
