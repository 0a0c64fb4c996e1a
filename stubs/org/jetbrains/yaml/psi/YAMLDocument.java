// Stand-in for the YAML plug-in's YAMLDocument: one document of a YAML file and its top-level value.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.Nullable;

public class YAMLDocument {
  private final @Nullable YAMLValue myTopLevelValue;

  public YAMLDocument(@Nullable YAMLValue topLevelValue) {
    myTopLevelValue = topLevelValue;
  }

  public @Nullable YAMLValue getTopLevelValue() {
    return myTopLevelValue;
  }

  /** The file of the document's top-level value; null for an empty document. */
  public @Nullable com.intellij.psi.PsiFile getContainingFile() {
    return myTopLevelValue == null ? null : myTopLevelValue.getContainingFile();
  }
}
