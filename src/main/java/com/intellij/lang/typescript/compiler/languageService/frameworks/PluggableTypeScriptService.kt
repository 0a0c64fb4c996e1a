package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import java.util.function.Consumer

import org.jetbrains.annotations.ApiStatus

/**
 * Implementation of the TS service loaded together with a downloaded plugin bundle. E.g. Vue.js files that have
 * a different type analyzer: they need language service supporting both TS and their own syntax.
 */
@ApiStatus.Experimental
abstract class PluggableTypeScriptService(
  project: Project,
  private val meta:DownloadableTypeScriptServicePlugin
) : TypeScriptServerServiceImpl(project, meta.packageName) {
  override fun getProcessName(): String = "${meta.shortLabel} + TypeScript"

  override fun isDisabledByContext(context: VirtualFile): Boolean {
    if (super.isDisabledByContext(context)) return true
    // The base context check runs first. A file stays disabled if either check rejects it.
    if (!hasDependenciesReady(context)) return true
    return false
  }

  /**
   * Implementations decide for each file whether the framework dependencies it needs are present.
   */
  abstract fun hasDependenciesReady(context: VirtualFile): Boolean

  override fun createProtocol(readyConsumer: Consumer<*>, tsServicePath: String): JSLanguageServiceProtocol {

    val consumer = createEventConsumer()
    // The plugin metadata is passed on so the protocol can register the package and locate its
    // executable.
    return PluggableTypeScriptServiceProtocol(
      myProject,
      mySettings, readyConsumer, consumer, tsServicePath,
      meta
    )
  }

  override fun getServiceId(): String = "other"

  val project:Project
    get() = myProject
}
