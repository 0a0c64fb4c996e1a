// Stand-in for the YAML plug-in's YamlBooleanType: a true/false scalar.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class YamlBooleanType extends YamlEnumType {
  private static final YamlBooleanType ourInstance = new YamlBooleanType();

  protected YamlBooleanType() {
    super("yaml:boolean");
    withLiterals("true", "false");
  }

  public static @NotNull YamlBooleanType getSharedInstance() {
    return ourInstance;
  }
}
