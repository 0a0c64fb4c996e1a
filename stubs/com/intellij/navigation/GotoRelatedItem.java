// Stand-in for the host platform's GotoRelatedItem: an item of the Go to Related list, navigating to an element or doing its own navigation.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;

  public GotoRelatedItem(@NotNull PsiElement element) {
    this(element, "");
  }

  public GotoRelatedItem(@NotNull PsiElement element, @NotNull String group) {
    myElement = element;
    myGroup = group;
  }

  protected GotoRelatedItem(@Nullable PsiElement element, @NotNull String group, @Nullable Integer mnemonic) {
    myElement = element;
    myGroup = group;
  }

  public void navigate() {
    if (myElement instanceof Navigatable navigatable) navigatable.navigate(true);
  }

  public @Nullable String getCustomName() {
    return null;
  }

  public @NotNull String getGroup() {
    return myGroup;
  }

  public @Nullable PsiElement getElement() {
    return myElement;
  }
}
