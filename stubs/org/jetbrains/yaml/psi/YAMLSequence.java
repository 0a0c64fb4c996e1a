// Stand-in for the YAML plug-in's YAMLSequence: a sequence value, its items in document order.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class YAMLSequence extends YAMLValue {
  private final @NotNull List<YAMLSequenceItem> myItems;

  public YAMLSequence(@NotNull String text, @NotNull List<YAMLSequenceItem> items) {
    super(text);
    myItems = items;
  }

  public @NotNull List<YAMLSequenceItem> getItems() {
    return myItems;
  }

  @Override
  public com.intellij.psi.PsiElement @NotNull [] getChildren() {
    return myItems.toArray(EMPTY_ARRAY);
  }
}
