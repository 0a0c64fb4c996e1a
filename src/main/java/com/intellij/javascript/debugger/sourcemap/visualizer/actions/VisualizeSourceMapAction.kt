/*
 * Opens the source map visualizer for a map once it has found the generated JavaScript file the
 * map describes. If that file cannot be found, the user picks one in a file chooser that starts in
 * the map's folder.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.io.LocalFileFinder

internal class VisualizeSourceMapAction : BaseSourceMapAction() {
  override fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project) {
    // Without an outFile entry the generated file is guessed by dropping ".map" from the map's
    // name, e.g. app.js.map gives app.js in the same folder; other names give no guess.
    var generatedFile = if (sourceMap.outFile == null) {
      val fileName = file.getName()
      if (fileName.endsWith(".map")) {
        file.parent.findChild(fileName.removeSuffix(".map"))
      }
      else {
        null
      }
    }
    else {
      // outFile is tried relative to the map's folder first, then as a local file path.
      file.parent.findFileByRelativePath(sourceMap.outFile!!) ?: LocalFileFinder.findFile(sourceMap.outFile!!)
    }

    if (generatedFile == null) {
      val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE)
      descriptor.title = JSDebuggerBundle.message("js.scripts.visualize.select.generated")
      val parent = file.parent
      // The chooser calls back only when a file is selected, so cancelling shows nothing.
      FileChooser.chooseFile(descriptor, project, parent) { generatedFile -> visualizeMap(sourceMap = sourceMap, generatedFile = generatedFile, project = project) }
    }
    else {
      visualizeMap(sourceMap = sourceMap, generatedFile = generatedFile, project = project)
    }
  }
}
