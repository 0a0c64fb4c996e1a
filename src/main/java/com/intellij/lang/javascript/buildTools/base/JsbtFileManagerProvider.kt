/*
 * Lets plugins supply a per-project build file manager through an extension point.
 */
package com.intellij.lang.javascript.buildTools.base

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface JsbtFileManagerProvider {

  fun getFileManager(project: Project): JsbtFileManager

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<JsbtFileManagerProvider>("com.intellij.jsbtFileManagerProvider")
  }
}
