/*
 * Helpers that compute the project's TypeScript service directory and schedule a restart of the
 * TypeScript services.
 */
@file:JvmName("JSFrameworkLspServerDescriptorKt")

package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

fun getTypeScriptServiceDirectory(project: Project): String =
    TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectoryAndRefresh()

  fun restartTypeScriptServicesAsync(project: Project) {
    // Deferred to the UI thread and dropped if the project is disposed first.
    ApplicationManager.getApplication().invokeLater(
      { TypeScriptService.restartServices(project) },
      project.disposed)
  }
