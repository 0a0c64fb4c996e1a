// Stand-in for the YAML plug-in's YamlDictionaryClass: a mapping of any keys to scalar values (empty values allowed or not).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YamlDictionaryClass extends YamlMetaClass {
  private final boolean myAllowEmptyValues;

  public YamlDictionaryClass(@NotNull String typeName, boolean allowEmptyValues) {
    super(typeName);
    myAllowEmptyValues = allowEmptyValues;
  }

  /** Every key is an entry whose value is a string. */
  @Override
  public @Nullable Field findFeatureByName(@NotNull String name) {
    return new Field(name, YamlStringType.getInstance());
  }
}
