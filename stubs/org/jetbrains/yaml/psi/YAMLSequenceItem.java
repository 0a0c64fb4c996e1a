// Stand-in for the YAML plug-in's YAMLSequenceItem: one `- value` item of a sequence.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.Nullable;

public class YAMLSequenceItem extends org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl implements YAMLPsiElement {
  private final @Nullable YAMLValue myValue;

  public YAMLSequenceItem(@Nullable YAMLValue value) {
    myValue = value;
  }

  /**
   * Fixed at construction, where the plug-in looks the value up among the item's children.
   */
  public @Nullable YAMLValue getValue() {
    return myValue;
  }

  @Override
  public com.intellij.psi.PsiElement @org.jetbrains.annotations.NotNull [] getChildren() {
    return myValue == null ? EMPTY_ARRAY : new com.intellij.psi.PsiElement[]{myValue};
  }
}
