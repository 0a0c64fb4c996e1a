/*
 * Supplies the shared unstructured YAML meta class instance, typed as a meta class, through a
 * no-argument function object.
 */
package com.intellij.docker.composeFile.dsl

import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

internal object YamlModelBuilderCompanionUNSTRUCTUREDTYPEClosure : () -> YamlMetaClass {
  override fun invoke(): YamlMetaClass = YamlUnstructuredClass.getInstance()
}
