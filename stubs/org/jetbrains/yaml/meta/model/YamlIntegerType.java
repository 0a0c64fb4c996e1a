// Stand-in for the YAML plug-in's YamlIntegerType: an integer scalar, negative values allowed or not.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

/**
 * This stub checks no values, while the plug-in's integer type reports non-integers and negatives
 * that are not allowed.
 */
public class YamlIntegerType extends YamlScalarType {
  private static final YamlIntegerType ourSigned = new YamlIntegerType(true);
  private static final YamlIntegerType ourUnsigned = new YamlIntegerType(false);
  private final boolean myNegativeAllowed;

  protected YamlIntegerType(boolean negativeAllowed) {
    super("yaml:integer");
    myNegativeAllowed = negativeAllowed;
  }

  public static @NotNull YamlIntegerType getInstance(boolean negativeAllowed) {
    return negativeAllowed ? ourSigned : ourUnsigned;
  }

  public boolean isNegativeAllowed() {
    return myNegativeAllowed;
  }
}
