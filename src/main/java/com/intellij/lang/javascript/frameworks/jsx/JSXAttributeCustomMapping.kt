/*
 * Maps HTML attribute names, ignoring case, to their JSX prop names; null or unmapped names give
 * null.
 */
package com.intellij.lang.javascript.frameworks.jsx

fun getMappedAttribute(attrName: String?): String? {
  return when {
    attrName == null ->
      return null
    attrName.equals("class", ignoreCase = true) ->
      "className"
    attrName.equals("for", ignoreCase = true) ->
      "htmlFor"
    // Because the match ignores case, "INNERHTML" also maps to "dangerouslySetInnerHTML".
    attrName.equals("innerHTML", ignoreCase = true) ->
      "dangerouslySetInnerHTML"
    else ->
      null
  }
}
