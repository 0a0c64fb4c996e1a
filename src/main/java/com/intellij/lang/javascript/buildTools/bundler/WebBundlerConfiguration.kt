/*
 * Mutable path and mode pair that the settings page fills and hands to the manager.
 */
package com.intellij.lang.javascript.buildTools.bundler

open class WebBundlerConfiguration(var path: String? = null, var mode: WebBundlerConfigurationMode? = null)
