/*
 * Property reference to FeatureConfig.init. The get call casts its receiver to FeatureConfig and
 * returns the nullable Boolean.
 */
package com.intellij.docker.agent.devcontainers.feautures

import kotlin.jvm.internal.PropertyReference1Impl

internal object DevcontainerFeaturesMergeConfigsClosure: PropertyReference1Impl(DevcontainerFeature.FeatureConfig::class.java, "init", "getInit()Ljava/lang/Boolean;", 0) {
  override fun get(_this: Any?) = (_this as DevcontainerFeature.FeatureConfig).init
}
