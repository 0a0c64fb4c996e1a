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

    class Volume(volume: DockerAgentVolume) : Node<DockerAgentVolume>(volume)

    class Image(image: DockerAgentImage) : Node<DockerAgentImage>(image)

    class Container(container: DockerAgentContainer) : Node<DockerAgentContainer>(container)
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
