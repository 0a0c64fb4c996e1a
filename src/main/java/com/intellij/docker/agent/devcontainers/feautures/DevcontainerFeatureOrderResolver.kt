/*
 * Computes the install order of a feature set. order() builds a graph with an edge from each
 * feature to every id in its installsAfter, and a depth-first sort puts dependencies before
 * dependents. Placeholder entries that are not required are then dropped. Features missing from
 * the sorted result are put in front of it, and ids from the override order are moved to the very
 * front. idToFeature is filled while the graph is built and read afterwards by
 * resolveDependencies.
 */
package com.intellij.docker.agent.devcontainers.feautures

class DevcontainerFeatureOrderResolver(
  private val featureSet: DevcontainerFeatureSet,
  private val overrideFeatureInstallOrder: List<String>,
) {
  /**
   * Maps dependency ids to features, including placeholders for installsAfter targets that are not
   * in the set.
   */
  private val idToFeature: MutableMap<String, DevcontainerFeature> = mutableMapOf()

  fun order(): List<DevcontainerFeature> {
    val graph = Graph()
    featureSet.features.forEach {
      val sourceId = it.ref.getDependencyId()
      // A real feature overwrites any placeholder stored earlier under its id, so a dependency
      // listed before its own entry still resolves to the real feature.
      idToFeature[sourceId] = it
      it.config.installsAfter?.forEach { dependency ->
        val targetId = dependency.getDependencyId()
        if (!idToFeature.containsKey(targetId)) {
          // If some feature is not installed but mentioned in installsAfter, we need to add it to the graph to correctly resolve dependencies
          // Moreover, it should be natural since info from the feature definition is enough to guess it position in the graph
          val virtualFeature = DevcontainerFeature(dependency, DevcontainerFeature.FeatureConfig(dependency.id, isRequired = false))
          idToFeature[targetId] = virtualFeature
        }
        graph.addEdge(sourceId, targetId)
      }
    }

    // Example: A installsAfter B and B installsAfter C give the edges A->B and B->C. The sort
    // yields A, B, C, which is reversed to C, B, A. If C is only a placeholder it is dropped,
    // leaving B, A.
    return mergeWithStandalone(graph.topologicalSortWithCycleDetection().reversed().resolveDependencies()).prioritizeOverriden()
  }

  private fun mergeWithStandalone(features: List<DevcontainerFeature>): List<DevcontainerFeature> {
    val result = mutableListOf<DevcontainerFeature>()
    // Features absent from the graph result keep their set order and go first.
    result += featureSet.features.filter { !features.contains(it) }
    result += features

    return result
  }

  private fun List<DevcontainerFeature>.prioritizeOverriden(): List<DevcontainerFeature> {
    if (overrideFeatureInstallOrder.isEmpty()) {
      return this
    }

    // Override names are parsed into refs so they compare by the same dependency id as features.
    val overrideList = overrideFeatureInstallOrder.map { DevcontainerFeature.FeatureRef(it).getDependencyId() }
    val result = mutableListOf<DevcontainerFeature>()
    // Override ids that match no feature are skipped.
    result += overrideList.mapNotNull { ovrId -> this.firstOrNull { it.ref.getDependencyId() == ovrId } }
    val overrideSet = overrideList.toSet()
    result += this.filter { !overrideSet.contains(it.ref.getDependencyId()) }
    return result
  }

  private fun List<String>.resolveDependencies(): List<DevcontainerFeature> {
    val result = mutableListOf<DevcontainerFeature>()
    this.forEach { id ->
      val feature = idToFeature[id]
      if (feature != null) {
        // Placeholders are created with isRequired = false, so they shape the order but are never
        // installed.
        if (feature.config.isRequired) {
          result.add(feature)
        }
      } // In order to resolve vertices they are put into the map, so it cannot be null
    }

    return result
  }

  class Graph {
    private val adjacencyList: MutableMap<String, MutableList<String>> = mutableMapOf()

    fun addEdge(source: String, destination: String) {
      adjacencyList.computeIfAbsent(source) { mutableListOf() }.add(destination)
    }

    fun topologicalSortWithCycleDetection(): List<String> {
      val visited = mutableMapOf<String, Boolean>()
      val recursionStack = mutableMapOf<String, Boolean>()
      val topologicalOrder = mutableListOf<String>()

      // Only ids with outgoing edges are keys here; pure targets are reached through their
      // sources.
      for (node in adjacencyList.keys) {
        if (!visited.getOrDefault(node, false)) {
          checkCyclicAndAdd(visited, recursionStack, this, topologicalOrder, node)
        }
      }

      // After reversing, each source comes ahead of the ids it installs after, and order()
      // reverses it again.
      topologicalOrder.reverse()
      return topologicalOrder
    }

    private fun checkCyclicAndAdd(
      visited: MutableMap<String, Boolean>,
      recursionStack: MutableMap<String, Boolean>,
      graph: Graph,
      topologicalOrder: MutableList<String>,
      node: String,
    ) {
      visited[node] = true
      recursionStack[node] = true

      for (neighbor in graph.adjacencyList[node] ?: emptyList()) {
        if (!visited.getOrDefault(neighbor, false)) {
          checkCyclicAndAdd(visited, recursionStack, graph, topologicalOrder, neighbor)
        }
        else if (recursionStack.getOrDefault(neighbor, false)) {
          // A neighbor still on the recursion stack closes a cycle, which is reported with the
          // current node's id.
          throw CycleDetectionException(node)
        }
      }

      recursionStack[node] = false
      // Post-order: a node is appended after all of its targets.
      topologicalOrder.add(node)
    }
  }

  class CycleDetectionException(val node: String) : Throwable(node)
}
