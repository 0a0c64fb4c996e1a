/*
 * Background progress task that builds the deletion dependency graph, then passes the graph and
 * the performer to a closure run on the event dispatch thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.runtimes.DockerRuntimeBase

import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DockerRuntimeAbstractDeletePerformerPerformDeletionInlinedRunBackgroundableTaskDefaultClosure<R : DockerRuntimeBase>(
  project: Project?,
  title: String,
  cancellable: Boolean,
  private val performer: DockerRuntimeAbstractDeletePerformer<R>,
) : Task.Backgroundable(project, title, cancellable) {

  /**
   * runBlockingCancellable blocks the task thread until the coroutine ends, and cancelling the
   * progress cancels the coroutine.
   */
  override fun run(indicator: ProgressIndicator) = runBlockingCancellable {
    // The graph is built before the switch to the EDT, so this work stays off the UI thread.
    val graph = performer.createGraph()
    withContext(Dispatchers.EDT, DockerRuntimeAbstractDeletePerformerPerformDeletionClosure1x1x1(graph, performer))
  }
}
