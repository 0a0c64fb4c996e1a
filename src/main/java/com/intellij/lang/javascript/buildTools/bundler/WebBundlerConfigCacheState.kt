/*
 * Serializable holder for the cache's stamped configs, written as a configs collection. Entries
 * may be null, and the list starts empty by default.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.XCollection

class WebBundlerConfigCacheState @JvmOverloads constructor(@XCollection(propertyElementName = "configs")
                                                           val configs: MutableList<WebBundlerStampedConfig?> = mutableListOf())
