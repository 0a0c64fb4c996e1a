package com.intellij.javascript.debugger

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import org.jetbrains.debugger.Script

/** Whether the URL is one webpack gives the sources of its bundles ("webpack:///src/app.js"). */
fun hasWebpackScheme(url: Url): Boolean = url.scheme == "webpack"

@JvmName("urlHasWebpackScheme")
fun Url.hasWebpackScheme(): Boolean = hasWebpackScheme(this)

/** Whether the script is a one-line expression evaluated in the VM (from the console or a watch), which has no file to show. */
fun isEvaluatedOneLineScript(script: Script): Boolean {
  val url = script.url
  return script.line == script.endLine && (url.path.isEmpty() || url.scheme == "vm")
}

/** The one project file with the URL's file name; null when there is none or several. */
fun findByName(url: Url, project: Project): VirtualFile? {
  val name = PathUtilRt.getFileName(url.path)
  if (name.isEmpty()) {
    return null
  }
  return runReadAction { FilenameIndex.getVirtualFilesByName(name, GlobalSearchScope.projectScope(project)).singleOrNull() }
}
