/*
 * Base for actions on a source map file selected in the IDE, shown and enabled only for files of
 * the source map type while a project is open. When invoked, the file's text is decoded into a
 * SourceMap, with source URLs resolved relative to the map's own location. A successful result is
 * handed to the subclass's perform. Decoding errors are logged and returned rather than thrown.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.sourcemap.SourceMapFileType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Urls
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.SourceResolver
import org.jetbrains.debugger.sourcemap.decodeSourceMap

abstract class BaseSourceMapAction : AnAction() {
  companion object {
    @JvmField
    val LOG: Logger = logger<VisualizeSourceMapAction>()

    private fun getSourceMapFile(e: AnActionEvent): VirtualFile? {
      val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
      return if (file != null && file.fileType === SourceMapFileType.INSTANCE) file else null
    }

    /**
     * Returns either the decoded map with a null error or a null map with the caught exception, so
     * callers check whichever item they need.
     */
    fun compute(file: VirtualFile): Pair<SourceMap?, Exception?> {
      try {
        val sourceMap = decodeSourceMap(VfsUtilCore.loadText(file)) { sourceUrls -> SourceResolver(sourceUrls, false, Urls.newLocalFileUrl(file)) }
        return Pair.create(sourceMap, null)
      }
      catch (e: Exception) {
        LOG.error(e)
        return Pair.create(null, e)
      }

    }
  }

  override fun update(e: AnActionEvent) {
    val file = getSourceMapFile(e)
    val enabled = file != null && e.project != null
    e.presentation.setEnabled(enabled)
    e.presentation.setVisible(enabled)
  }

  /**
   * Update runs on a background thread, since it only inspects event data.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(event: AnActionEvent) {
    val file = getSourceMapFile(event) ?: return
    val project = event.project ?: return
    // A failed decode was already logged in compute, so the action then does nothing.
    val sourceMap = compute(file).first
    if (sourceMap != null) {
      perform(sourceMap, file, project)
    }
  }

  protected abstract fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project)
}
