package com.intellij.ruby.llm

import com.intellij.openapi.projectRoots.Sdk
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig

internal object RubyLLMUtils {
  /**
   * The chat's language line, such as "Ruby 3.2.2 language": the version RbConfig reports, else the
   * SDK's own version string; null when neither is known.
   */
  fun computeLanguageContext(rbConfig: RbConfig, rubySdk: Sdk): String? {
    val version = rbConfig.get("RUBY_PROGRAM_VERSION") ?: rubySdk.versionString ?: return null
    return "Ruby $version language"
  }
}
