/*
 * Runs the layers analysis for an image runtime under a cancellable background progress, then
 * loads the result into the tab's layers table. The public entry only wraps the private worker in
 * the progress. The worker sets the status text, analyzes the layers, marks the tab as analyzed,
 * and then refreshes the cache, items, sort order and selection on the EDT. Any failure resets the
 * status text first, and cancellation is included in that.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.ui.StatusText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Analyzes the image layers under a cancellable background progress.
 *
 * Shows "Analyzing ..." in the status text; on failure the status text is configured again.
 */
internal suspend fun DockerImageLayersTab.analyzeStatusTextInBackground(runtime: DockerImageRuntime, statusText: StatusText) {
  val message = DockerBundle.message("DockerImageLayersTab.analyzing.task", runtime.presentableName)
  withBackgroundProgress(project, message, true) {
    _analyzeStatusTextInBackground(runtime, statusText)
  }
}

private suspend fun DockerImageLayersTab._analyzeStatusTextInBackground(runtime: DockerImageRuntime, statusText: StatusText){
  try {
    statusText.text = DockerBundle.message("DockerImageLayersTab.analyzing")
    val fileTypeManager = FileTypeManagerEx.getInstanceEx()
    val analyzer = DockerImageLayersAnalyzer(runtime.context.agent, runtime.agentApplication)
    // A file counts as openable when the file type found for its name is not binary.
    val newLayers = analyzer.analyze(isFileOpenable = { name: String -> !fileTypeManager.getFileTypeByFileName(name).isBinary })
    myAnalyzingWasPerformed = true
    // The details cache and table model are Swing state, so they are changed only on the EDT.
    withContext(Dispatchers.EDT) {
      myDetailsComponentsCache.clear()
      myLayersTable.listTableModel.items = newLayers
      myLayersTable.rowSorter.sortKeys = emptyList()
      // Selects the first layer, or nothing when the list is empty.
      myLayersTable.setSelection(newLayers.take(1))
    }
  }
  catch (e: Exception) {
    configureAnalyzeStatusText(statusText, runtime)
    // Cancellation is rethrown so the coroutine still stops, and other errors are only logged.
    if (e is CancellationException) throw e
    logger<DockerImageLayersTab>().warn(e)
  }
}
