// Stand-in for the YAML plug-in's YamlMetaType: a named type of a value in a YAML meta-model.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public abstract class YamlMetaType {
  private final @NotNull String myTypeName;

  protected YamlMetaType(@NotNull String typeName) {
    myTypeName = typeName;
  }

  public @NotNull String getTypeName() {
    return myTypeName;
  }

  @Override
  public String toString() {
    return myTypeName;
  }
}
