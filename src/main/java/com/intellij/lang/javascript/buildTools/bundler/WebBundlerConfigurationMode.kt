/*
 * Config lookup modes; the settings page shows NONE as AUTO.
 */
package com.intellij.lang.javascript.buildTools.bundler

enum class WebBundlerConfigurationMode {
  NONE,
  AUTO,
  MANUAL,
  DISABLED
}
