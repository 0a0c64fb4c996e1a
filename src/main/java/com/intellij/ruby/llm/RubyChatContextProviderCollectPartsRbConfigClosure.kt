package com.intellij.ruby.llm

import com.intellij.openapi.projectRoots.Sdk
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData

/**
 * The RbConfig read from the Ruby SDK, null when it was not read.
 */
internal class RubyChatContextProviderCollectPartsRbConfigClosure(
  private val rubySdk: Sdk,
) : () -> RbConfig? {
  override fun invoke(): RbConfig? = (rubySdk.sdkAdditionalData as? RubySdkAdditionalData)?.rbConfig
}
