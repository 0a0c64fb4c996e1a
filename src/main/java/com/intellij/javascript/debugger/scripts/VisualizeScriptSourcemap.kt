/*
 * Scripts-tree action that visualizes the source map of the selected file's script. It is enabled
 * when any script has a map and stays visible when disabled. perform picks a script, resolves it
 * to a local or VM file, then passes that file to visualizeMap with a finder that locates each
 * mapped source.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceFileFinder
import com.intellij.javascript.debugger.sourcemap.visualizer.createSourceFromProvidedContent
import com.intellij.javascript.debugger.sourcemap.visualizer.getSourceFile
import com.intellij.javascript.debugger.sourcemap.visualizer.actions.visualizeMap
import com.intellij.openapi.project.Project
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.Url
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceMap

internal class VisualizeScriptSourcemap(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.visualize.action")) {
  override val invisibleIfDisabled = false

  /**
   * Stops at the first script that has a source map; an empty scripts list yields false.
   */
  override fun isApplicable(info: FileInfo): Boolean {
    for (script in info.scripts) {
      if (script.sourceMap != null) {
        return true
      }
    }
    return false
  }

  private fun chooseScript(items: List<Script>, dataContext: DataContext): Promise<Script> {
    // A single script resolves at once without showing a chooser.
    if (items.size == 1) {
      return Promises.resolvedPromise(items.first())
    }

    // This promise settles only when the user picks an item; dismissing the popup leaves it
    // pending, so visualize is never called.
    val result = AsyncPromise<Script>()
    val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(items)
      .setTitle(JSDebuggerBundle.message("js.scripts.visualize.popup.choose"))
      .setItemChosenCallback { it: Script ->
        result.setResult(it)
      }
    builder.setRenderer(SimpleListCellRenderer.create<Script> { label, value, _ ->
      label.icon = getFileType(value.url).icon
      label.text = value.url.toDecodedForm()
    }).createPopup().showInBestPositionFor(dataContext)
    return result
  }

  override fun perform(node: FileNode, context: DataContext) {
    // The node's URL is read now, before the asynchronous choice and file lookup.
    val sourceUrl = node.fileInfo.url
    chooseScript(node.fileInfo.scripts, context)
      .onSuccess {
        visualize(it, sourceUrl)
      }
  }

  private fun visualize(script: Script, sourceUrl: Url) {
    // The chosen script may lack a map, since isApplicable only needs one script to have one; such
    // a choice does nothing.
    val map: SourceMap = script.sourceMap ?: return
    treeComponent.debugProcess.debuggerViewSupport.getFileByUrlOrVmSource(script, true).onSuccess(object : ConsumerOnEdt<VirtualFile>(project) {
      override fun consume(project: Project, localFile: VirtualFile) {
        visualizeMap(map, localFile, sourceUrl, project, object : SourceFileFinder {
          override fun find(source: Url): VirtualFile? {
            // Lookup order is content carried by the map, then getSourceFile on the URL, then the
            // debug process's findFileOrAny; the first non-null wins.
            var file = createSourceFromProvidedContent(map, source, script)
            if (file == null) {
              file = source.getSourceFile()
              if (file == null) {
                file = treeComponent.debugProcess.findFileOrAny(source)
              }
            }
            return file
          }
        })
      }
    })
  }
}
