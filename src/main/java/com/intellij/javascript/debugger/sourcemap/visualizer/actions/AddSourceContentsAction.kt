package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Writes a copy of the selected source map with every source's text embedded (see
 * [AddSourceContentsActionPerformClosure]).
 */
internal class AddSourceContentsAction : BaseSourceMapAction() {
  override fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project) {
    AddSourceContentsActionPerformClosure(project, file, sourceMap, JSDebuggerBundle.message("js.scripts.visualize.action.add.content.title"))
      .queue()
  }
}
