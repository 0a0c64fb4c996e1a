// Stand-in for the host platform's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElement extends UserDataHolderBase {
  public abstract @NotNull String getLookupString();

  /** The object the item stands for; by default the item itself. */
  public @NotNull Object getObject() {
    return this;
  }

  public @Nullable PsiElement getPsiElement() {
    Object object = getObject();
    return object instanceof PsiElement ? (PsiElement)object : null;
  }

  /** Fills how the item shows in the list; by default its lookup string. */
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
