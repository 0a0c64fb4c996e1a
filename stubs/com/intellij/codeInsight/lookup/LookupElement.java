// Stand-in for the host platform's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  public abstract @NotNull String getLookupString();

  /** Fills how the item shows in the list; by default its lookup string. */
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
