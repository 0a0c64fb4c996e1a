// Stand-in for the YAML plug-in's YAMLSequenceItem: one `- value` item of a sequence.
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.Nullable;

public class YAMLSequenceItem extends PsiElementBase implements YAMLPsiElement {
  private final @Nullable YAMLValue myValue;

  public YAMLSequenceItem(@Nullable YAMLValue value) {
    myValue = value;
  }

  public @Nullable YAMLValue getValue() {
    return myValue;
  }
}
