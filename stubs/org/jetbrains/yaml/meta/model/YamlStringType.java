// Stand-in for the YAML plug-in's YamlStringType: any string scalar.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class YamlStringType extends YamlScalarType {
  private static final YamlStringType ourInstance = new YamlStringType();

  protected YamlStringType() {
    super("yaml:string");
  }

  public static @NotNull YamlStringType getInstance() {
    return ourInstance;
  }
}
