// Stand-in for the YAML plug-in's YAMLValue: a value in a YAML document (a scalar or a list where no subclass says more); an element
// read from the text, without parent links.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public class YAMLValue extends com.intellij.psi.impl.PsiElementBase implements YAMLPsiElement {
  private final @NotNull String myText;

  public YAMLValue(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }
}
