/*
 * Suspend function object that deletes every dependency-graph node in the queue by calling the
 * performer's deleteNode on each.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph

import kotlinx.coroutines.CoroutineScope

internal class DockerRuntimeAbstractDeletePerformerPerformDeletionClosure1x1x1x1(
  private val queue: List<DockerApplicationDependenciesGraph.Node<*>>,
  private val performer: DockerRuntimeAbstractDeletePerformer<*>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Nodes are deleted one after another in list order, and an exception stops the rest.
    queue.forEach {
      performer.deleteNode(it)
    }
  }
}
