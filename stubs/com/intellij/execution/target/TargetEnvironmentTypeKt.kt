// Stand-in for the host platform's target-type lookup: the type of a run-target configuration.
@file:JvmName("TargetEnvironmentTypeKt")

package com.intellij.execution.target

fun TargetEnvironmentConfiguration.getTargetType(): TargetEnvironmentType<*>? =
  TargetEnvironmentType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId }
