/*
 * Property reference to FeatureConfig.capAdd. The get call casts its receiver to FeatureConfig and
 * returns that list.
 */
package com.intellij.docker.agent.devcontainers.feautures

import kotlin.jvm.internal.PropertyReference1Impl

internal object DevcontainerFeaturesMergeConfigsClosure3: PropertyReference1Impl(DevcontainerFeature.FeatureConfig::class.java, "capAdd", "getCapAdd()Ljava/util/List;", 0) {
  override fun get(_this: Any?) = (_this as DevcontainerFeature.FeatureConfig).capAdd
}
