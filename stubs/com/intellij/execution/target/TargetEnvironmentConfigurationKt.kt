// Stand-in for the host platform's targetType property of a run-target configuration.
@file:JvmName("TargetEnvironmentConfigurationKt")

package com.intellij.execution.target

val TargetEnvironmentConfiguration.targetType: TargetEnvironmentType<*>
  get() = getTargetType() ?: throw IllegalStateException("No target type registered for '$typeId'")
