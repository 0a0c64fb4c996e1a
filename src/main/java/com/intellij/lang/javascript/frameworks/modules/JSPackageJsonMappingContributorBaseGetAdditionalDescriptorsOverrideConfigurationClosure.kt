/*
 * Wraps an import path configuration and an extension list in a bundler override configuration
 * whose path settings getter ignores the wrapped configuration and returns the no-extension
 * setting.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerOverrideExtensionsConfiguration
import com.intellij.lang.javascript.modules.JSModuleNameInfo

/**
 * Override configuration that always produces extensionless descriptors.
 */
class JSPackageJsonMappingContributorBaseGetAdditionalDescriptorsOverrideConfigurationClosure internal constructor(configuration: JSImportPathConfiguration, extensions: List<String>) :
  WebBundlerOverrideExtensionsConfiguration(configuration, extensions) {
  /**
   * Computed on every read, so no constructor argument can change it; the extensions are only
   * handed on to the superclass.
   */
  override val pathSettings: JSModuleNameInfo.ExtensionSettings
    get() = JSModuleNameInfo.ExtensionSettings.NO_EXTENSION
}
