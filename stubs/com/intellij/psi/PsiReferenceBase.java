// Stand-in for the host platform's PsiReferenceBase: a reference from a range of one element (the whole element unless given).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(@NotNull T element, boolean soft) {
    this(element, null, soft);
  }

  public PsiReferenceBase(@NotNull T element) {
    this(element, null, false);
  }

  @Override
  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    if (myRangeInElement == null) {
      // Without a given range the stub takes all the text; the platform asks the element's
      // manipulator, which may leave out quotes.
      String text = myElement.getText();
      myRangeInElement = new TextRange(0, text == null ? 0 : text.length());
    }
    return myRangeInElement;
  }

  public void setRangeInElement(@NotNull TextRange rangeInElement) {
    myRangeInElement = rangeInElement;
  }

  public @NotNull String getValue() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getValue();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    // Throws here, where the platform rewrites the range's text through the element's manipulator.
    throw new UnsupportedOperationException("rename of " + getCanonicalText());
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("bind of " + getCanonicalText());
  }

  /** A poly-variant reference is a reference to each element it resolves to. */
  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (!(this instanceof PsiPolyVariantReference)) return getElement().getManager().areElementsEquivalent(resolve(), element);
    for (ResolveResult result : ((PsiPolyVariantReference)this).multiResolve(false)) {
      if (getElement().getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }
}
