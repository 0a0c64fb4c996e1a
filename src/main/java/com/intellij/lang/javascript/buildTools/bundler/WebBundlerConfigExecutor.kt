package com.intellij.lang.javascript.buildTools.bundler

/**
 * Evaluates a bundler's config file (for example by running it with Node.js) into the aliases,
 * extensions and output the resolve uses, stamped for the cache.
 */
interface WebBundlerConfigExecutor {
  fun loadConfig(path: String, timestamp: Long, workingDir: String?): WebBundlerStampedConfig
}
