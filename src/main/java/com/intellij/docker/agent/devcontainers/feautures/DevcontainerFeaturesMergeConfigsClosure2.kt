/*
 * Property reference to FeatureConfig.privileged. The get call casts its receiver to FeatureConfig
 * and returns the nullable Boolean.
 */
package com.intellij.docker.agent.devcontainers.feautures

import kotlin.jvm.internal.PropertyReference1Impl

internal object DevcontainerFeaturesMergeConfigsClosure2: PropertyReference1Impl(DevcontainerFeature.FeatureConfig::class.java, "privileged", "getPrivileged()Ljava/lang/Boolean;", 0) {
  override fun get(_this: Any?) = (_this as DevcontainerFeature.FeatureConfig).privileged
}
