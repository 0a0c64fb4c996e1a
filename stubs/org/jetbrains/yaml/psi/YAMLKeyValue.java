// Stand-in for the YAML plug-in's YAMLKeyValue: one `key: value` pair of a mapping.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLKeyValue {
  private final @NotNull String myKeyText;
  private final @Nullable YAMLValue myValue;

  public YAMLKeyValue(@NotNull String keyText, @Nullable YAMLValue value) {
    myKeyText = keyText;
    myValue = value;
  }

  public @NotNull String getKeyText() {
    return myKeyText;
  }

  public @Nullable YAMLValue getValue() {
    return myValue;
  }

  public @NotNull String getValueText() {
    return myValue == null ? "" : myValue.getText();
  }
}
