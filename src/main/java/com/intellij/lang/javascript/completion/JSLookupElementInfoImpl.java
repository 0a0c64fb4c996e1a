/*
 * Holds one completion variant's element, name, priority, match kind and icon, and turns it into a
 * lookup item only when asked. toLookupElement picks the builder by whether an element is present.
 * It then hands the name, priority, a greyed flag and the icon to JSLookupElementRenderer, which
 * attaches its renderers and ranks the item.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * A variant drawn by {@link JSLookupElementRenderer}: a partial match is greyed, the icon is the given one.
 */
public class JSLookupElementInfoImpl implements JSLookupElementInfo {
  private final @Nullable PsiElement myElement;
  private final @NotNull String myName;
  private final @NotNull JSLookupPriority myPriority;
  /**
   * Used only to derive the greyed flag in toLookupElement: PARTIAL greys the item, any other
   * match type leaves it plain.
   */
  private final @NotNull BaseJSSymbolProcessor.MatchType myMatchType;
  private final @Nullable Icon myIcon;

  public JSLookupElementInfoImpl(@Nullable PsiElement element,
                                 @NotNull String name,
                                 @NotNull JSLookupPriority priority,
                                 @NotNull BaseJSSymbolProcessor.MatchType matchType,
                                 @Nullable Icon icon) {
    myElement = element;
    myName = name;
    myPriority = priority;
    myMatchType = matchType;
    myIcon = icon;
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull JSLookupPriority getPriority() {
    return myPriority;
  }

  @Override
  public @NotNull LookupElement toLookupElement() {
    // Without an element the item is built on the name alone, so the expensive renderer finds no
    // function or typed PSI in it and adds no parameter list or type.
    LookupElementBuilder builder = myElement == null ? LookupElementBuilder.create(myName) : LookupElementBuilder.create(myElement, myName);
    return new JSLookupElementRenderer(myName, myPriority, myMatchType == BaseJSSymbolProcessor.MatchType.PARTIAL, myIcon)
      .applyToBuilder(builder);
  }
}
