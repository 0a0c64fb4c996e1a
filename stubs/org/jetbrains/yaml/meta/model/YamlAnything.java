// Stand-in for the YAML plug-in's YamlAnything: a value of any form that is not checked.
package org.jetbrains.yaml.meta.model;

public class YamlAnything extends YamlMetaType {
  public YamlAnything() {
    super("yaml:anything");
  }
}
