/*
 * Holds an evaluated bundler config with stamps to check it against a config file: the file
 * timestamp, a persistence version, the file path, working directory and bundler id. The stamps
 * are written as XML attributes of a config tag, and the nested config is written inline without
 * its own tag.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.Tag

/**
 * Bundler config stamped with the config file timestamp, the persistence version and the
 * config file path, working directory and bundler it was evaluated for.
 */
@Tag("config")
data class WebBundlerStampedConfig(
  @Property(surroundWithTag = false)
  val config: WebBundlerConfig = WebBundlerConfig(),
  @Attribute
  val timestamp: Long = -1,
  @Attribute
  val version: Int = -1,
  @Attribute
  val path: String? = null,
  @Attribute
  val workingDir: String? = null,
  @Attribute
  val bundlerId: String? = null
) {
  companion object {
    /**
     * Stamps only path, working directory and bundler id, so timestamp and version keep their -1
     * defaults.
     */
    internal fun createConfigForEvaluation(context: WebBundlerConfigEvaluationContext) =
      WebBundlerStampedConfig(
        path = context.file.path,
        workingDir = context.workingDir,
        bundlerId = context.bundlerId
      )

    /**
     * Unlike createConfigForEvaluation, this stamps the file's current timestamp and version 9
     * onto an empty config.
     */
    internal fun createEmptyUpToDateConfig(context: WebBundlerConfigEvaluationContext) =
      WebBundlerStampedConfig(
        config = WebBundlerConfig(),
        timestamp = context.file.timeStamp,
        version = 9,
        path = context.file.path,
        workingDir = context.workingDir,
        bundlerId = context.bundlerId
      )
  }
}
