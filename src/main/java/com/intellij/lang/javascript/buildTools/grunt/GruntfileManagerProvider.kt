/*
 * Gives code that finds build-tool file managers through JsbtFileManagerProvider the project's
 * GruntfileManager instance.
 */
package com.intellij.lang.javascript.buildTools.grunt

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager
import com.intellij.lang.javascript.buildTools.base.JsbtFileManagerProvider
import com.intellij.openapi.project.Project

class GruntfileManagerProvider : JsbtFileManagerProvider {

  override fun getFileManager(project: Project): JsbtFileManager = GruntfileManager.getInstance(project)
}
