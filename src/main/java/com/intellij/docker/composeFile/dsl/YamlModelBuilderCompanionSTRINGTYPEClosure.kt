/*
 * Supplies the shared YAML string type instance through a no-argument function object.
 */
package com.intellij.docker.composeFile.dsl

import org.jetbrains.yaml.meta.model.YamlStringType

internal object YamlModelBuilderCompanionSTRINGTYPEClosure : () -> YamlStringType {
  override fun invoke(): YamlStringType = YamlStringType.getInstance()
}
