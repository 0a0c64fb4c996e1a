package com.intellij.docker.composeFile.dsl

import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * Collects the types a field may take, in the order given.
 */
@YamlModelDsl
class YamlModelTypeListBuilder {
  private val types = mutableListOf<YamlMetaType>()

  fun type(type: YamlMetaType) {
    types.add(type)
  }

  fun build(): List<YamlMetaType> = types.toList()
}
