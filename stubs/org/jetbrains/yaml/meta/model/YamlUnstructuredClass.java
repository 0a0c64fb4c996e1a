// Stand-in for the YAML plug-in's YamlUnstructuredClass: a mapping whose keys and values are not checked.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YamlUnstructuredClass extends YamlMetaClass {
  private static final YamlUnstructuredClass ourInstance = new YamlUnstructuredClass();

  private YamlUnstructuredClass() {
    super("yaml:anything");
  }

  public static @NotNull YamlUnstructuredClass getInstance() {
    return ourInstance;
  }

  /** Any key is taken; its value is unstructured again. */
  @Override
  public @Nullable Field findFeatureByName(@NotNull String name) {
    return new Field(name, this);
  }
}
