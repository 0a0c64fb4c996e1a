/*
 * Gives code that finds build-tool file managers through JsbtFileManagerProvider the project's
 * GulpfileManager instance.
 */
package com.intellij.lang.javascript.buildTools.gulp

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager
import com.intellij.lang.javascript.buildTools.base.JsbtFileManagerProvider
import com.intellij.openapi.project.Project

class GulpfileManagerProvider : JsbtFileManagerProvider {

  override fun getFileManager(project: Project): JsbtFileManager = GulpfileManager.getInstance(project)

}
