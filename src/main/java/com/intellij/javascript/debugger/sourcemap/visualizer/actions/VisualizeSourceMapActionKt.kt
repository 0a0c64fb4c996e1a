/*
 * Shows the source map inspector as a non-modal dialog for a map and its generated file. The
 * dialog's size is stored under a fixed dimension key. On first use that size is seeded from the
 * project frame, so the dialog opens as large as the IDE window. The optional source URL and file
 * finder are passed through to the inspector.
 */
@file:JvmName("VisualizeSourceMapActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceFileFinder
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceMapInspector
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.DimensionService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap

fun visualizeMap(sourceMap: SourceMap,
                 generatedFile: VirtualFile,
                 sourceUrl: Url? = null,
                 project: Project,
                 sourceFileFinder: SourceFileFinder? = null) {
  val dimensionKey = "SourceMapInspector.frame"
  // The frame size is stored only when no size exists yet, so a size saved later is kept.
  if (DimensionService.getInstance().getSize(dimensionKey, project) == null) {
    val frame = WindowManager.getInstance().getFrame(project)
    DimensionService.getInstance().setSize(dimensionKey, frame?.size, project)
  }

  val dialogBuilder = DialogBuilder(project)
  val component = SourceMapInspector(sourceMap, generatedFile, project, dialogBuilder, sourceFileFinder)
  // The title names the file open in the inspector's generated-file editor.
  dialogBuilder.title(JSDebuggerBundle.message("js.scripts.visualize.dialog.title", component.generatedEditor.getVirtualFile()!!.getName()))
    .centerPanel(component.createMainComponent(sourceUrl))
    .dimensionKey(dimensionKey)
    .showNotModal()
}
