// Stand-in for the host platform's LookupElementRenderer: draws a completion item's texts and icon into its presentation.
package com.intellij.codeInsight.lookup;

public abstract class LookupElementRenderer<T extends LookupElement> {
  public abstract void renderElement(T element, LookupElementPresentation presentation);
}
