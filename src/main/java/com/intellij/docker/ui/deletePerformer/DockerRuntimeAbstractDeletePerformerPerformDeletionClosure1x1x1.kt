@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.getRoots
import com.intellij.docker.runtimes.DockerRuntimeBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the EDT once the dependency graph is built. Without dependants the runtimes are deleted
 * as they are; otherwise the smart-delete dialog lets the user pick which dependants go too, and
 * the checked nodes are deleted dependants first.
 */
internal class DockerRuntimeAbstractDeletePerformerPerformDeletionClosure1x1x1<R : DockerRuntimeBase>(
  private val graph: DockerApplicationDependenciesGraph<*>,
  private val performer: DockerRuntimeAbstractDeletePerformer<R>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (getRoots(graph).isEmpty()) {
      DockerMainCoroutineScopeHolder.getInstance().launch {
        withContext(Dispatchers.IO) {
          performer.runtimes.forEach { performer.deleteRuntime(it) }
        }
      }
      return
    }
    val dialog = DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog(graph)
    if (!dialog.showAndGet()) return
    // Pre-order gives parents before children; reversed, every dependant is deleted before what it
    // depends on.
    val queue = dialog.findCheckedNodes().mapNotNull { it.userObject as? DockerApplicationDependenciesGraph.Node<*> }.reversed()
    DockerMainCoroutineScopeHolder.getInstance().launch {
      withContext(Dispatchers.IO, DockerRuntimeAbstractDeletePerformerPerformDeletionClosure1x1x1x1(queue, performer))
    }
  }
}
