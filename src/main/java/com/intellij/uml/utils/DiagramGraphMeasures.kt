/*
 * Computes centrality scores and clusterings on a Graph2D copy of a diagram. Results are keyed by
 * the model node that node2Model gives for each graph node, cast to DiagramNode. Private helpers
 * build adjacency lists and breadth-first distances for both classes. Each class is a function of
 * a ProgressIndicator and checks it for cancellation in its path-based loops.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType
import com.intellij.diagram.util.DiagramAlgorithmsService.ClusteringType
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.base.NodeMap
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.progress.ProgressIndicator

private fun Graph2D.nodeList(): List<Node> = buildList {
  val cursor = nodes()
  while (cursor.ok()) { add(cursor.node()); cursor.next() }
}

private fun Graph2D.adjacency(directed: Boolean): Map<Node, List<Node>> {
  val result = nodeList().associateWith { mutableListOf<Node>() }
  val cursor = edges()
  while (cursor.ok()) {
    val edge = cursor.edge()
    result.getValue(edge.source()).add(edge.target())
    // Every node has a list even with no edges, so getValue never misses. Undirected mode lists
    // each edge at both ends, parallel edges repeat a neighbour, and an undirected self-loop lists
    // the node twice.
    if (!directed) result.getValue(edge.target()).add(edge.source())
    cursor.next()
  }
  return result
}

/**
 * Breadth-first distances, in edges, from start to each reachable node; unreachable nodes are
 * absent rather than infinite. For a→b→c: from a the result is {a:0, b:1, c:2}, and from c it is
 * {c:0}.
 */
private fun distancesFrom(adjacency: Map<Node, List<Node>>, start: Node): Map<Node, Int> {
  val distance = linkedMapOf(start to 0)
  val queue = ArrayDeque(listOf(start))
  while (queue.isNotEmpty()) {
    val node = queue.removeFirst()
    for (next in adjacency.getValue(node)) {
      if (next !in distance) {
        distance[next] = distance.getValue(node) + 1
        queue.addLast(next)
      }
    }
  }
  return distance
}

/**
 * Scores every node of the copied graph by the chosen centrality measure and maps the scores to the model nodes.
 */
internal class MeasureCentrality(
  private val graph: Graph2D,
  private val type: CentralityMeasureType,
  private val node2Model: NodeMap,
) : (ProgressIndicator) -> Map<DiagramNode<*>, Double> {
  override fun invoke(progress: ProgressIndicator): Map<DiagramNode<*>, Double> {
    val nodes = graph.nodeList()
    val scores: Map<Node, Double> = when (type) {
      is CentralityMeasureType.DegreeCentrality -> {
        val outs = graph.adjacency(true)
        // In-degree counts how often the node appears across all outgoing lists, so each parallel
        // edge counts separately.
        val ins = nodes.associateWith { node -> nodes.sumOf { other -> outs.getValue(other).count { it == node } } }
        // With both flags set, a node scores in + out. For a→b and a→c, a scores 2 and b and c
        // score 1 each; with neither flag, every score is 0.
        nodes.associateWith { node ->
          ((if (type.isConsiderIncomingEdges) ins.getValue(node) else 0) +
           (if (type.isConsiderOutgoingEdges) outs.getValue(node).size else 0)).toDouble()
        }
      }
      is CentralityMeasureType.GraphCentrality -> {
        val adjacency = graph.adjacency(type.isConsiderEdgeDirections)
        nodes.associateWith { node ->
          progress.checkCanceled()
          // Eccentricity is the largest distance to any reachable node. In directed a→b→c, a has
          // eccentricity 2 and scores 0.5, while c reaches nothing and scores 0 instead of
          // dividing by zero.
          val eccentricity = distancesFrom(adjacency, node).values.maxOrNull() ?: 0
          if (eccentricity == 0) 0.0 else 1.0 / eccentricity
        }
      }
      is CentralityMeasureType.ClosenessCentrality -> {
        val adjacency = graph.adjacency(type.isConsiderEdgeDirections)
        nodes.associateWith { node ->
          progress.checkCanceled()
          // Sums the distances to reachable nodes. In directed a→b→c, a sums 0+1+2=3 and scores
          // 1/3, b scores 1/1=1, and c scores 0.
          val sum = distancesFrom(adjacency, node).values.sum()
          if (sum == 0) 0.0 else 1.0 / sum
        }
      }
      is CentralityMeasureType.NodeBetweenness -> nodeBetweenness(graph.adjacency(type.isConsiderEdgeDirections), nodes, progress)
      else -> error("Unknown centrality type: $type")
    }
    return scores.entries.associate { (node, score) -> node2Model.get(node) as DiagramNode<*> to score }
  }

  /**
   * Brandes' method: for every node, the share of shortest paths between other nodes that pass through it.
   */
  private fun nodeBetweenness(adjacency: Map<Node, List<Node>>, nodes: List<Node>, progress: ProgressIndicator): Map<Node, Double> {
    val betweenness = nodes.associateWith { 0.0 }.toMutableMap()
    for (source in nodes) {
      progress.checkCanceled()
      val order = ArrayList<Node>()
      val predecessors = nodes.associateWith { mutableListOf<Node>() }
      // paths counts the shortest paths from source to each node, seeded with 1 at the source;
      // order records the breadth-first visiting order for the backward sweep.
      val paths = nodes.associateWith { 0.0 }.toMutableMap().apply { this[source] = 1.0 }
      val distance = mutableMapOf(source to 0)
      val queue = ArrayDeque(listOf(source))
      while (queue.isNotEmpty()) {
        val node = queue.removeFirst()
        order.add(node)
        for (next in adjacency.getValue(node)) {
          if (next !in distance) {
            distance[next] = distance.getValue(node) + 1
            queue.addLast(next)
          }
          // Each edge that extends a shortest path adds the node's path count to the neighbour's
          // and records the node as a predecessor. Edges reaching a node that is already at an
          // equal or shorter distance add nothing.
          if (distance[next] == distance.getValue(node) + 1) {
            paths[next] = paths.getValue(next) + paths.getValue(node)
            predecessors.getValue(next).add(node)
          }
        }
      }
      val dependency = nodes.associateWith { 0.0 }.toMutableMap()
      // Walks the nodes farthest first. Each predecessor receives paths(pred)/paths(node) × (1 +
      // the node's dependency); paths(node) is at least 1 for every reached node. In undirected
      // a-b-c, the pass from a raises b by 1 and the pass from c raises it by 1 again, giving 2,
      // because each pair is counted from both ends.
      for (node in order.asReversed()) {
        for (predecessor in predecessors.getValue(node)) {
          dependency[predecessor] = dependency.getValue(predecessor) +
                                    paths.getValue(predecessor) / paths.getValue(node) * (1 + dependency.getValue(node))
        }
        if (node != source) betweenness[node] = betweenness.getValue(node) + dependency.getValue(node)
      }
    }
    return betweenness
  }
}

/**
 * Puts the nodes of the copied graph into numbered clusters by the chosen method and maps them to the model nodes.
 */
internal class AutoClustering(
  private val graph: Graph2D,
  private val type: ClusteringType,
  private val node2Model: NodeMap,
  private val modelNode2Position: Map<DiagramNode<*>, YPoint>,
) : (ProgressIndicator) -> Map<DiagramNode<*>, Int> {
  override fun invoke(progress: ProgressIndicator): Map<DiagramNode<*>, Int> {
    val nodes = graph.nodeList()
    val model = nodes.associateWith { node2Model.get(it) as DiagramNode<*> }
    val clusters: Map<Node, Int> = when (type) {
      is ClusteringType.Biconnected -> biconnectedClusters(graph.adjacency(false), nodes)
      is ClusteringType.EdgeBetweenness -> edgeBetweennessClusters(nodes, progress)
      is ClusteringType.KMeans -> kMeans(nodes.map { modelNode2Position.getValue(model.getValue(it)) }, type.k)
        .withIndex().associate { (index, cluster) -> nodes[index] to cluster }
      else -> error("Unknown clustering type: $type")
    }
    return clusters.entries.associate { (node, cluster) -> model.getValue(node) to cluster }
  }

  /**
   * The number of the biconnected component of each node (Hopcroft and Tarjan's method); a cut node belongs to
   * the first of its components that is found, a node without edges to a component of its own.
   */
  private fun biconnectedClusters(adjacency: Map<Node, List<Node>>, nodes: List<Node>): Map<Node, Int> {
    val cluster = HashMap<Node, Int>()
    val depth = HashMap<Node, Int>()
    val low = HashMap<Node, Int>()
    val edgeStack = ArrayList<Pair<Node, Node>>()
    var next = 0
    fun visit(node: Node, parent: Node?) {
      // depth is the discovery index, taken from the map size before insertion, so the first
      // visited node gets 0. low is the smallest discovery index this subtree reaches through back
      // edges.
      depth[node] = depth.size
      low[node] = depth.getValue(node)
      for (neighbour in adjacency.getValue(node)) {
        if (neighbour == parent) continue
        if (neighbour !in depth) {
          edgeStack.add(node to neighbour)
          visit(neighbour, node)
          low[node] = minOf(low.getValue(node), low.getValue(neighbour))
          // No back edge from the child's subtree climbs above this node, so the edges pushed
          // since node→neighbour form one component. They are popped down to and including that
          // edge and numbered next. For path a-b-c started at a, popping (b,c) gives b and c 0,
          // then popping (a,b) gives a 1 while b keeps 0.
          if (low.getValue(neighbour) >= depth.getValue(node)) {
            do {
              val edge = edgeStack.removeAt(edgeStack.size - 1)
              cluster.putIfAbsent(edge.first, next)
              cluster.putIfAbsent(edge.second, next)
            }
            while (edge != node to neighbour)
            next++
          }
        }
        else if (depth.getValue(neighbour) < depth.getValue(node)) {
          edgeStack.add(node to neighbour)
          low[node] = minOf(low.getValue(node), depth.getValue(neighbour))
        }
      }
    }
    for (node in nodes) {
      if (node in depth) continue
      visit(node, null)
      // A start node with no edges pops nothing, so it gets a number of its own.
      if (node !in cluster) cluster[node] = next++
    }
    return cluster
  }

  /**
   * The number of the connected part of each node, leaving out the [removed] edges.
   */
  private fun components(adjacency: Map<Node, List<Node>>, nodes: List<Node>, removed: Set<Pair<Node, Node>>): Map<Node, Int> {
    val cluster = HashMap<Node, Int>()
    var next = 0
    for (start in nodes) {
      if (start in cluster) continue
      val queue = ArrayDeque(listOf(start))
      // Floods breadth-first from each node that has no number yet, numbering parts from 0 in the
      // order of nodes. A removed edge is ignored in either orientation.
      cluster[start] = next
      while (queue.isNotEmpty()) {
        val node = queue.removeFirst()
        for (neighbour in adjacency.getValue(node)) {
          if (node to neighbour in removed || neighbour to node in removed) continue
          if (neighbour !in cluster) {
            cluster[neighbour] = next
            queue.addLast(neighbour)
          }
        }
      }
      next++
    }
    return cluster
  }

  /**
   * Girvan and Newman's method: edges with the highest betweenness are removed until the graph falls into more
   * parts; the quality/time ratio says how many splits are made, as a share of the node count.
   */
  private fun edgeBetweennessClusters(nodes: List<Node>, progress: ProgressIndicator): Map<Node, Int> {
    val adjacency = graph.adjacency(false)
    val removed = HashSet<Pair<Node, Node>>()
    val ratio = (type as ClusteringType.EdgeBetweenness).qualityTimeRatio
    // For example, 10 nodes with a ratio of 0.5 give 2.5, truncated to 2 splits; at least 1 is
    // always requested. wanted adds the splits to the parts present at the start and is capped at
    // the node count.
    val splits = maxOf(1, (nodes.size * ratio / 2).toInt())
    var parts = components(adjacency, nodes, removed).values.toSet().size
    val wanted = minOf(nodes.size, parts + splits)
    while (parts < wanted) {
      progress.checkCanceled()
      // Each round recomputes edge betweenness on the graph minus the removed edges, using the
      // same breadth-first pass and backward sweep as nodeBetweenness.
      val edgeScores = HashMap<Pair<Node, Node>, Double>()
      for (source in nodes) {
        val order = ArrayList<Node>()
        val predecessors = nodes.associateWith { mutableListOf<Node>() }
        val paths = nodes.associateWith { 0.0 }.toMutableMap().apply { this[source] = 1.0 }
        val distance = mutableMapOf(source to 0)
        val queue = ArrayDeque(listOf(source))
        while (queue.isNotEmpty()) {
          val node = queue.removeFirst()
          order.add(node)
          for (next in adjacency.getValue(node)) {
            if (node to next in removed || next to node in removed) continue
            if (next !in distance) {
              distance[next] = distance.getValue(node) + 1
              queue.addLast(next)
            }
            if (distance[next] == distance.getValue(node) + 1) {
              paths[next] = paths.getValue(next) + paths.getValue(node)
              predecessors.getValue(next).add(node)
            }
          }
        }
        val dependency = nodes.associateWith { 0.0 }.toMutableMap()
        for (node in order.asReversed()) {
          for (predecessor in predecessors.getValue(node)) {
            val share = paths.getValue(predecessor) / paths.getValue(node) * (1 + dependency.getValue(node))
            // The share goes to both orientations of the edge, so an edge's two keys end with
            // equal totals and either one stands for it in removed.
            edgeScores.merge(predecessor to node, share, Double::plus)
            edgeScores.merge(node to predecessor, share, Double::plus)
            dependency[predecessor] = dependency.getValue(predecessor) + share
          }
        }
      }
      // Removes the highest-scoring edge; ties go to whichever key the HashMap yields first. When
      // no edges remain to score, the loop ends below the wanted count. A removal that disconnects
      // nothing simply leads to another round.
      val worst = edgeScores.maxByOrNull { it.value }?.key ?: break
      removed.add(worst)
      parts = components(adjacency, nodes, removed).values.toSet().size
    }
    return components(adjacency, nodes, removed)
  }

  /**
   * Lloyd's k-means over the node positions, starting from the first k distinct positions.
   */
  private fun kMeans(points: List<YPoint>, k: Int): List<Int> {
    if (points.isEmpty()) return emptyList()
    // The starting centres are the first k distinct positions, fewer if fewer exist, and at least
    // one even when k ≤ 0.
    var centres = points.distinctBy { it.x to it.y }.take(maxOf(1, k)).map { it.x to it.y }
    var assignment = List(points.size) { 0 }
    repeat(100) {
      // Assigns each point to its nearest centre by squared distance, with ties going to the lower
      // index. The !! holds because at least one centre exists once points is non-empty.
      val next = points.map { p -> centres.indices.minByOrNull { c -> sq(p.x - centres[c].first) + sq(p.y - centres[c].second) }!! }
      centres = centres.indices.map { c ->
        val members = points.filterIndexed { i, _ -> next[i] == c }
        if (members.isEmpty()) centres[c] else members.sumOf { it.x } / members.size to members.sumOf { it.y } / members.size
      }
      // Stops as soon as an assignment repeats, after at most 100 rounds; a centre with no members
      // stays where it was. For (0,0), (1,0), (10,0) with k = 2, the rounds give [0,1,1], then
      // [0,0,1], then [0,0,1] again, which is returned.
      if (next == assignment) return next
      assignment = next
    }
    return assignment
  }

  private fun sq(d: Double) = d * d
}
