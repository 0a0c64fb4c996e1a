/*
 * Persisted form of the cache, written as package elements that carry name and version attributes.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.util.xmlb.annotations.XMap

data class TypeScriptExternalDefinitionsServiceState(
  @get:XMap(propertyElementName = "packages", keyAttributeName = "name", valueAttributeName = "version",
            entryTagName = "package")
  val packages: Map<String, String> = HashMap()
)
