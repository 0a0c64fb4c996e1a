// Stand-in for the host platform's LookupElementDecorator: a completion item that wraps another and shows it, changed.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(@NotNull T delegate) {
    myDelegate = delegate;
  }

  public @NotNull T getDelegate() {
    return myDelegate;
  }

  @Override
  public @NotNull String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }
}
