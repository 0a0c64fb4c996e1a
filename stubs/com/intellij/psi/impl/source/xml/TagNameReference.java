// Stand-in for the XML support's TagNameReference: the reference of a tag's name, resolving to the declaration of the tag's descriptor.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the tag as the element, the name token's span within it, and resolves through the tag's
 * descriptor. handleElementRename returns the element unchanged in this stub, unlike the
 * platform's reference, which renames the tag.
 */
public class TagNameReference implements PsiReference {
  protected final ASTNode myNameElement;
  protected final boolean myStartTagFlag;

  public TagNameReference(ASTNode nameElement, boolean startTagFlag) {
    myNameElement = nameElement;
    myStartTagFlag = startTagFlag;
  }

  protected @Nullable XmlTag getTagElement() {
    PsiElement parent = myNameElement.getTreeParent().getPsi();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public @NotNull PsiElement getElement() {
    XmlTag tag = getTagElement();
    return tag != null ? tag : myNameElement.getPsi();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    int start = myNameElement.getStartOffset() - getElement().getTextRange().getStartOffset();
    return TextRange.from(start, myNameElement.getTextLength());
  }

  @Override
  public @Nullable PsiElement resolve() {
    XmlTag tag = getTagElement();
    XmlElementDescriptor descriptor = tag != null ? tag.getDescriptor() : null;
    return descriptor != null ? descriptor.getDeclaration() : null;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myNameElement.getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return getElement();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    return getElement();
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
