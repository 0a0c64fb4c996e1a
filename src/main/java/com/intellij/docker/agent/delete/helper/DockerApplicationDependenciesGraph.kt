package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentVolume

/**
 * Which Docker objects depend on which: a volume or image is the parent of the containers that use
 * it. [T] is the kind of object the graph was computed for.
 */
fun interface DockerApplicationDependenciesGraph<T : DockerAgentApplication> {
  fun getNodes(): List<Node<*>>

  sealed class Node<A : DockerAgentApplication>(val application: A) {
    val value: A get() = application

    /** The engine's id of the object (a volume's name). */
    abstract val id: String

    private val myChildren = mutableListOf<Node<*>>()

    var parent: Node<*>? = null
      private set

    val children: List<Node<*>> get() = myChildren.toList()

    /**
     * Makes [child] depend on this node; a child already here is not added twice.
     */
    fun addAndSetParent(child: Node<*>) {
      if (child !in myChildren) myChildren.add(child)
      child.parent = this
    }

    class Volume(volume: DockerAgentVolume) : Node<DockerAgentVolume>(volume) {
      override val id: String get() = application.volume.name

      val name: String get() = application.volume.name
    }

    class Image(image: DockerAgentImage) : Node<DockerAgentImage>(image) {
      override val id: String get() = application.imageId

      /** The first repository tag, or the id of an untagged image. */
      val name: String get() = application.imageRepoTags.firstOrNull() ?: application.imageId
    }

    class Container(container: DockerAgentContainer) : Node<DockerAgentContainer>(container) {
      override val id: String get() = application.containerId

      val name: String get() = application.containerName?.removePrefix("/") ?: application.containerId

      val isRunning: Boolean get() = application.container.state == "running"

      /** The compose project the container belongs to, from its compose label. */
      val composeProject: String? get() = application.containerLabels["com.docker.compose.project"]
    }
  }
}

/**
 * Nodes without a parent that others depend on.
 */
fun getRoots(graph: DockerApplicationDependenciesGraph<*>): List<DockerApplicationDependenciesGraph.Node<*>> =
  graph.getNodes().filter { it.parent == null && it.children.isNotEmpty() }

/**
 * Nodes that neither depend on nor are depended on by another node.
 */
fun getStandaloneNodes(graph: DockerApplicationDependenciesGraph<*>): List<DockerApplicationDependenciesGraph.Node<*>> =
  graph.getNodes().filter { it.parent == null && it.children.isEmpty() }
