package com.intellij.javascript;

import com.intellij.psi.PsiReference;

/**
 * A reference to a module. When several references or contributors resolve the same module text,
 * only the results of the heaviest weight are kept.
 */
public interface JSModuleBaseReference extends PsiReference {
  default int getWeight() {
    return ModuleTypes.DEFAULT.weight();
  }

  /**
   * Weights of the kinds of module resolution. Path mappings and package.json mappings name their
   * targets explicitly, so they win over the default relative and node_modules lookup; ambient
   * TypeScript module declarations and wildcard ("*") declarations only answer when nothing
   * heavier resolves.
   */
  enum ModuleTypes {
    TS_PATTERN_MODULE(-20),
    TS_MODULE(-10),
    DEFAULT(0),
    JSDOC_MODULE(0),
    PACKAGE_JSON_MAPPING(10),
    PATH_MAPPING(20);

    private final int myWeight;

    ModuleTypes(int weight) {
      myWeight = weight;
    }

    public int weight() {
      return myWeight;
    }
  }
}
