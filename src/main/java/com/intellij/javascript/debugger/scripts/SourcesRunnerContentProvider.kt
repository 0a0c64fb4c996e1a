/*
 * Registers the Scripts tab in the debugger's runner layout. It builds a SourcesTreeComponent over
 * the process's SourceTabManager, wraps it in a content that cannot be closed and adds it at the
 * bottom of the grid with the next tab id from the shared counter.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.RunnerContentProvider
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.util.Disposer
import com.intellij.ui.viewModel.extraction.ToolWindowContentExtractor
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection

private class SourcesRunnerContentProvider : RunnerContentProvider {
  override fun registerContent(ui: RunnerLayoutUi, debugProcess: JavaScriptDebugProcess<out VmConnection<Vm>>, tabIdCounter: AtomicInteger) {
    val treeComponent = SourcesTreeComponent(debugProcess.sourceTabManager)
    ui.createContent("SCRIPTS_CONTENT", treeComponent.mainComponent, JSDebuggerBundle.message("js.scripts.tab.title"), JavaScriptFileType.INSTANCE.icon, treeComponent.defaultFocusedComponent).apply {
      isCloseable = false
      // Flags the tab so its contents are synced to guests.
      putUserData(ToolWindowContentExtractor.SYNC_TAB_TO_GUEST, true)
      // Disposing the content also disposes the tree model and the EDT disposable.
      Disposer.register(this, treeComponent.structureTreeModel)
      Disposer.register(this, treeComponent.edtDisposable)
      // incrementAndGet gives each registered tab its own id from the shared counter.
      ui.addContent(this, tabIdCounter.incrementAndGet(), PlaceInGrid.bottom, false)
    }
  }
}
