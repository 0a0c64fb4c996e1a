/*
 * Extension point contract for a bundler, giving a stable id and a display name. Each definition
 * creates the config executor and config manager for a project. WebBundlerDefinitionsProvider
 * collects registered definitions and looks them up by id.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmField
import org.jetbrains.annotations.NonNls

interface WebBundlerDefinition {
  companion object{
    @JvmField
    val EP_NAME: ExtensionPointName<WebBundlerDefinition> = ExtensionPointName.create("JavaScript.webBundlerDefinition")
  }

  @get:NonNls
  val id: String
  val presentation: String

  fun createConfigExecutor(project: Project): WebBundlerConfigExecutor
  fun getConfigManager(project: Project): WebBundlerConfigManager
}
