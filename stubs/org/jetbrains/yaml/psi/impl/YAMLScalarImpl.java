// Stand-in for the YAML plug-in's YAMLScalarImpl: a scalar value of a YAML file; its text is as written (quotes and all), its
// text value the string it stands for.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLScalarImpl extends YAMLValue implements YAMLScalar {
  private final @NotNull String myTextValue;

  public YAMLScalarImpl(@NotNull String text, @NotNull String textValue) {
    super(text);
    myTextValue = textValue;
  }

  @Override
  public @NotNull String getTextValue() {
    return myTextValue;
  }

  /** The references that the registered reference contributors give the scalar. */
  @Override
  public com.intellij.psi.PsiReference @NotNull [] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
