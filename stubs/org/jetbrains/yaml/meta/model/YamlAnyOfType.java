// Stand-in for the YAML plug-in's YamlAnyOfType: a value that may be of any one of several types.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class YamlAnyOfType extends YamlMetaType {
  private final List<YamlMetaType> myTypes;

  protected YamlAnyOfType(@NotNull String typeName, @NotNull List<YamlMetaType> types) {
    super(typeName);
    myTypes = List.copyOf(types);
  }

  public static @NotNull YamlMetaType anyOf(@NotNull String name, YamlMetaType @NotNull ... types) {
    return new YamlAnyOfType(name, List.of(types));
  }

  public @NotNull List<YamlMetaType> getSubTypes() {
    return myTypes;
  }
}
