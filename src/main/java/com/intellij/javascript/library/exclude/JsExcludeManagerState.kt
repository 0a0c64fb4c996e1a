/*
 * Serialized form of the excluded set, stored as a collection of file paths.
 */
package com.intellij.javascript.library.exclude

import com.intellij.util.xmlb.annotations.XCollection

internal class JsExcludeManagerState {
  @XCollection(propertyElementName = "excluded")
  internal var excluded: List<String> = emptyList()
}
