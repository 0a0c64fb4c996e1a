package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

/**
 * `jsonPath(obj, "$.a.b[0]")` for handler scripts: walks dotted names and indexes of a parsed JSON
 * value; undefined when a step is missing.
 */
internal class HttpClientHandlerJsonPathSupport(private val scope: ScriptableObject) {
  fun evaluate(value: Any?, path: String): Any? {
    var current: Any? = value
    val steps = Regex("""\.([^.\[]+)|\[(\d+)]|\['([^']*)']""").findAll(path.removePrefix("$"))
    for (step in steps) {
      val target = current as? Scriptable ?: return null
      val index = step.groupValues[2]
      current = if (index.isNotEmpty()) ScriptableObject.getProperty(target, index.toInt())
      else ScriptableObject.getProperty(target, step.groupValues[1].ifEmpty { step.groupValues[3] })
      if (current == Scriptable.NOT_FOUND) return null
    }
    return current
  }
}
