// Stand-in for the host platform's TextFieldWithAutoCompletionListProvider: the completion variants of a text field with auto-completion.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> implements java.util.Comparator<T>, com.intellij.util.textCompletion.TextCompletionProvider {
  private final List<T> myVariants = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(@Nullable Collection<T> variants) {
    if (variants != null) myVariants.addAll(variants);
  }

  public void setItems(@Nullable Collection<T> variants) {
    myVariants.clear();
    if (variants != null) myVariants.addAll(variants);
  }

  /**
   * Adds the given variants whose lookup string starts with the prefix, in this provider's order.
   */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull String prefix, @NotNull CompletionResultSet result) {
    List<T> items = new ArrayList<>(myVariants);
    items.sort(this);
    for (T item : items) {
      String lookupString = getLookupString(item);
      // The platform builds each element with the item's icon, tail and type text and matches it
      // through the result's prefix matcher; here only the bare string goes in, by case-sensitive
      // startsWith.
      if (lookupString.startsWith(prefix)) result.addElement(LookupElementBuilder.create(lookupString));
    }
  }

  public abstract @NotNull String getLookupString(@NotNull T item);

  public @Nullable String getTailText(@NotNull T item) {
    return null;
  }

  public @Nullable String getTypeText(@NotNull T item) {
    return null;
  }

  public @Nullable javax.swing.Icon getIcon(@NotNull T item) {
    return null;
  }

  @Override
  public int compare(T item1, T item2) {
    return getLookupString(item1).compareToIgnoreCase(getLookupString(item2));
  }
}
