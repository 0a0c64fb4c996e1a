// Stand-in for the YAML plug-in's YamlNumberType: a number scalar, negative values allowed or not.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class YamlNumberType extends YamlScalarType {
  private static final YamlNumberType ourSigned = new YamlNumberType(true);
  private static final YamlNumberType ourUnsigned = new YamlNumberType(false);
  private final boolean myNegativeAllowed;

  protected YamlNumberType(boolean negativeAllowed) {
    super("yaml:number");
    myNegativeAllowed = negativeAllowed;
  }

  public static @NotNull YamlNumberType getInstance(boolean negativeAllowed) {
    return negativeAllowed ? ourSigned : ourUnsigned;
  }

  public boolean isNegativeAllowed() {
    return myNegativeAllowed;
  }
}
