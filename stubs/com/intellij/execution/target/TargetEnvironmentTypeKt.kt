// Stand-in for the host platform's target-type lookup: the type of a run-target configuration.
@file:JvmName("TargetEnvironmentTypeKt")

package com.intellij.execution.target

fun TargetEnvironmentConfiguration.getTargetType(): TargetEnvironmentType<*>? =
  TargetEnvironmentType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId }

/** A new configuration of [type] holding the same saved state as [template]. */
fun <C : TargetEnvironmentConfiguration> duplicateTargetConfiguration(type: TargetEnvironmentType<C>, template: C): C {
  val state = type.createSerializer(template).state ?: return type.createDefaultConfig()
  val result = type.createDefaultConfig()
  @Suppress("UNCHECKED_CAST")
  (type.createSerializer(result) as com.intellij.openapi.components.PersistentStateComponent<Any>)
    .loadState(com.intellij.util.xmlb.XmlSerializer.deserialize(com.intellij.util.xmlb.XmlSerializer.serialize(state), state.javaClass))
  result.displayName = template.displayName
  result.projectRootOnTarget = template.projectRootOnTarget
  return result
}
