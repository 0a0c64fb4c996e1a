package com.intellij.docker.composeFile.dsl

import java.util.function.Function
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

/**
 * The type of a field declared with no types: its value is not checked.
 */
internal class YamlModelBuilderInvokeClosure(private val name: String) : Function<Field, YamlMetaType> {
  override fun apply(field: Field): YamlMetaType = YamlUnstructuredClass.getInstance()
}
