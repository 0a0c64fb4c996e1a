/*
 * Helpers for JS test run configurations: path validation that throws a configuration error, plus
 * reading and writing of optional string fields in a JDOM element.
 */
package com.intellij.javascript.testing

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.util.JDOMExternalizerUtil
import org.jdom.Element
import java.io.File

internal object JsTestConfigurationUtil {
  @Throws(RuntimeConfigurationException::class)
  fun validatePath(shouldBeDirectory: Boolean, pathLabelName: String, path: String?) {
    if (path == null || path.isBlank()) {
      throw RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified", pathLabelName))
    }

    val file = File(path)
    // Relative paths fail even when they exist. For example, "tests" fails, while an absolute path
    // to an existing directory passes when shouldBeDirectory is true.
    if (!file.isAbsolute || if (shouldBeDirectory) !file.isDirectory else !file.isFile) {
      throw RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.no.such", pathLabelName))
    }
  }

  fun writeValue(element: Element, tagName: String, value: String?) {
    // Null or empty values write no field at all.
    if (!value.isNullOrEmpty()) {
      JDOMExternalizerUtil.writeCustomField(element, tagName, value)
    }
  }

  fun readValue(element: Element, key: String): String? {
    return JDOMExternalizerUtil.readCustomField(element, key)
  }
}
