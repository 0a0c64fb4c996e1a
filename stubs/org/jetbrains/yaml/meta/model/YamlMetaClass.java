// Stand-in for the YAML plug-in's YamlMetaClass: a mapping type and the fields (keys) it takes.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class YamlMetaClass extends YamlMetaType {
  private final List<Field> myFeatures = new ArrayList<>();

  public YamlMetaClass(@NotNull String typeName) {
    super(typeName);
  }

  public @NotNull Field addFeature(@NotNull Field field) {
    myFeatures.add(field);
    return field;
  }

  /** The field named so, else the first whose name pattern matches. */
  public @Nullable Field findFeatureByName(@NotNull String name) {
    for (Field feature : myFeatures) {
      if (!feature.isByPattern() && feature.acceptsFieldName(name)) return feature;
    }
    for (Field feature : myFeatures) {
      if (feature.isByPattern() && feature.acceptsFieldName(name)) return feature;
    }
    return null;
  }
}
