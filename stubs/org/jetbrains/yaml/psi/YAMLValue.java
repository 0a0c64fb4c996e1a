// Stand-in for the YAML plug-in's YAMLValue: a value in a YAML document (of a kind no subclass says more about); an element
// read from the text (see impl.YAMLFileImpl), linked to its parent.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public class YAMLValue extends org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl implements YAMLPsiElement {
  private final @NotNull String myText;

  public YAMLValue(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }
}
