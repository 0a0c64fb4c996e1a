// Stand-in for the YAML plug-in's YAMLScalar: a scalar value (plain, quoted or block text) of a YAML file.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public interface YAMLScalar extends YAMLPsiElement {
  @NotNull String getTextValue();
}
