// Stand-in for the YAML plug-in's YAMLKeyValue: one `key: value` pair of a mapping.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLKeyValue extends com.intellij.psi.impl.PsiElementBase implements YAMLPsiElement, com.intellij.psi.PsiNamedElement {
  private final @NotNull String myKeyText;
  private final @Nullable YAMLValue myValue;

  public YAMLKeyValue(@NotNull String keyText, @Nullable YAMLValue value) {
    myKeyText = keyText;
    myValue = value;
  }

  public @NotNull String getKeyText() {
    return myKeyText;
  }

  /** The key's text; a pair is named by its key. */
  @Override
  public @NotNull String getName() {
    return myKeyText;
  }

  @Override
  public com.intellij.psi.PsiElement setName(@NotNull String name) {
    throw new com.intellij.util.IncorrectOperationException("YAML keys are not renamed here");
  }

  /** The key as an element of its own; the stand-in keeps only its text. */
  public @Nullable com.intellij.psi.PsiElement getKey() {
    return null;
  }

  public @Nullable YAMLValue getValue() {
    return myValue;
  }

  public @NotNull String getValueText() {
    return myValue == null ? "" : myValue.getText();
  }
}
