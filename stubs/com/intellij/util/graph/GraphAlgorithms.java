// Stand-in for the host platform's GraphAlgorithms: paths, cycles, neighbourhoods and strongly connected components of a Graph.
package com.intellij.util.graph;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Chunk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphAlgorithms {
  private static final GraphAlgorithms INSTANCE = new GraphAlgorithms();

  /**
   * Unlike the platform, which gets this instance as an application service, this stub hands out
   * one static instance.
   */
  public static @NotNull GraphAlgorithms getInstance() {
    return INSTANCE;
  }

  private static <Node> List<Node> list(Iterator<Node> iterator) {
    List<Node> result = new ArrayList<>();
    iterator.forEachRemaining(result::add);
    return result;
  }

  /**
   * The shortest path from start to finish (by edge count) avoiding the given nodes and edges, or null.
   */
  private static <Node> @Nullable List<Node> shortestPath(@NotNull Graph<Node> graph, Node start, Node finish,
                                                          Set<Node> bannedNodes, Set<List<Node>> bannedEdges) {
    Map<Node, Node> previous = new HashMap<>();
    Set<Node> seen = new HashSet<>();
    Deque<Node> queue = new ArrayDeque<>();
    seen.add(start);
    queue.add(start);
    while (!queue.isEmpty()) {
      Node node = queue.poll();
      if (node.equals(finish)) {
        List<Node> path = new ArrayList<>();
        for (Node n = finish; n != null; n = previous.get(n)) path.add(0, n);
        return path;
      }
      for (Node next : list(graph.getOut(node))) {
        if (bannedNodes.contains(next) || bannedEdges.contains(List.of(node, next)) || !seen.add(next)) continue;
        previous.put(next, node);
        queue.add(next);
      }
    }
    return null;
  }

  /**
   * Up to k shortest loopless paths from start to finish, shortest first (Yen's method over edge counts).
   */
  public @NotNull <Node> List<List<Node>> findKShortestPaths(@NotNull Graph<Node> graph, @NotNull Node start, @NotNull Node finish, int k,
                                                      @NotNull ProgressIndicator progressIndicator) {
    List<List<Node>> result = new ArrayList<>();
    List<Node> first = shortestPath(graph, start, finish, Set.of(), Set.of());
    if (first == null || k <= 0) return result;
    result.add(first);
    List<List<Node>> candidates = new ArrayList<>();
    while (result.size() < k) {
      progressIndicator.checkCanceled();
      List<Node> last = result.get(result.size() - 1);
      for (int i = 0; i < last.size() - 1; i++) {
        Node spur = last.get(i);
        List<Node> root = last.subList(0, i + 1);
        Set<List<Node>> bannedEdges = new HashSet<>();
        for (List<Node> path : result) {
          if (path.size() > i + 1 && path.subList(0, i + 1).equals(root)) bannedEdges.add(List.of(path.get(i), path.get(i + 1)));
        }
        Set<Node> bannedNodes = new HashSet<>(root.subList(0, i));
        List<Node> spurPath = shortestPath(graph, spur, finish, bannedNodes, bannedEdges);
        if (spurPath == null) continue;
        List<Node> candidate = new ArrayList<>(root.subList(0, i));
        candidate.addAll(spurPath);
        if (!candidates.contains(candidate) && !result.contains(candidate)) candidates.add(candidate);
      }
      if (candidates.isEmpty()) break;
      candidates.sort((p1, p2) -> Integer.compare(p1.size(), p2.size()));
      result.add(candidates.remove(0));
    }
    return result;
  }

  /**
   * The paths that visit no node twice.
   */
  public @NotNull <Node> List<List<Node>> removePathsWithCycles(@NotNull Collection<List<Node>> paths) {
    List<List<Node>> result = new ArrayList<>();
    for (List<Node> path : paths) {
      if (new HashSet<>(path).size() == path.size()) result.add(path);
    }
    return result;
  }

  /**
   * Hands every simple cycle to the consumer once, starting at its first node in the graph's node order.
   */
  public <Node> void iterateOverAllSimpleCycles(@NotNull Graph<Node> graph, @NotNull Consumer<List<Node>> cycleConsumer) {
    List<Node> nodes = new ArrayList<>(graph.getNodes());
    Map<Node, Integer> order = new HashMap<>();
    for (int i = 0; i < nodes.size(); i++) order.put(nodes.get(i), i);
    for (Node start : nodes) {
      int startIndex = order.get(start);
      collectCycles(graph, start, start, new ArrayList<>(List.of(start)), new HashSet<>(Set.of(start)),
                    node -> order.getOrDefault(node, -1) >= startIndex, cycleConsumer);
    }
  }

  private static <Node> void collectCycles(Graph<Node> graph, Node start, Node current, List<Node> path, Set<Node> onPath,
                                           java.util.function.Predicate<Node> allowed, Consumer<List<Node>> consumer) {
    for (Node next : list(graph.getOut(current))) {
      if (next.equals(start)) {
        consumer.accept(new ArrayList<>(path));
      }
      else if (allowed.test(next) && onPath.add(next)) {
        path.add(next);
        collectCycles(graph, start, next, path, onPath, allowed, consumer);
        path.remove(path.size() - 1);
        onPath.remove(next);
      }
    }
  }

  /**
   * The simple cycles through the given node, each starting at it.
   */
  public @NotNull <Node> Set<List<Node>> findCycles(@NotNull Graph<Node> graph, @NotNull Node node) {
    Set<List<Node>> cycles = new LinkedHashSet<>();
    collectCycles(graph, node, node, new ArrayList<>(List.of(node)), new HashSet<>(Set.of(node)), it -> true, cycles::add);
    return cycles;
  }

  /**
   * The node and every node reachable from it in at most levelBound steps.
   */
  public @NotNull <Node> Set<Node> findNodeNeighbourhood(@NotNull Graph<Node> graph, @NotNull Node node, int levelBound) {
    Map<Node, Integer> distance = new LinkedHashMap<>();
    Deque<Node> queue = new ArrayDeque<>();
    distance.put(node, 0);
    queue.add(node);
    while (!queue.isEmpty()) {
      Node current = queue.poll();
      int level = distance.get(current);
      if (level >= levelBound) continue;
      for (Node next : list(graph.getOut(current))) {
        if (!distance.containsKey(next)) {
          distance.put(next, level + 1);
          queue.add(next);
        }
      }
    }
    return distance.keySet();
  }

  public @NotNull <Node> Graph<Node> invertEdgeDirections(@NotNull Graph<Node> graph) {
    return new Graph<>() {
      @Override
      public @NotNull Collection<Node> getNodes() {
        return graph.getNodes();
      }

      @Override
      public @NotNull Iterator<Node> getIn(Node n) {
        return graph.getOut(n);
      }

      @Override
      public @NotNull Iterator<Node> getOut(Node n) {
        return graph.getIn(n);
      }
    };
  }

  private static <Node> Set<Node> reachable(Graph<Node> graph, Node start, boolean forward) {
    Set<Node> seen = new LinkedHashSet<>();
    Deque<Node> queue = new ArrayDeque<>();
    seen.add(start);
    queue.add(start);
    while (!queue.isEmpty()) {
      Node node = queue.poll();
      for (Node next : list(forward ? graph.getOut(node) : graph.getIn(node))) {
        if (seen.add(next)) queue.add(next);
      }
    }
    return seen;
  }

  /**
   * The nodes that lie on some path from start to finish: reachable from start, and finish reachable from them.
   */
  public @NotNull <Node> Set<Node> findNodesWhichBelongToAnyPathBetweenTwoNodes(@NotNull Graph<Node> graph, @NotNull Node start, @NotNull Node finish) {
    Set<Node> fromStart = reachable(graph, start, true);
    if (!fromStart.contains(finish)) return new LinkedHashSet<>();
    fromStart.retainAll(reachable(graph, finish, false));
    return fromStart;
  }

  /**
   * The graph of strongly connected components (Tarjan's method); a chunk's out-neighbours are the chunks its
   * nodes lead to.
   */
  public @NotNull <Node> Graph<Chunk<Node>> computeSCCGraph(@NotNull Graph<Node> graph) {
    Map<Node, Integer> index = new HashMap<>();
    Map<Node, Integer> low = new HashMap<>();
    Deque<Node> stack = new ArrayDeque<>();
    Set<Node> onStack = new HashSet<>();
    List<Chunk<Node>> chunks = new ArrayList<>();
    Map<Node, Chunk<Node>> nodeToChunk = new HashMap<>();
    for (Node node : graph.getNodes()) {
      if (!index.containsKey(node)) strongConnect(graph, node, index, low, stack, onStack, chunks, nodeToChunk);
    }
    Map<Chunk<Node>, Set<Chunk<Node>>> outs = new LinkedHashMap<>();
    Map<Chunk<Node>, Set<Chunk<Node>>> ins = new LinkedHashMap<>();
    for (Chunk<Node> chunk : chunks) {
      outs.put(chunk, new LinkedHashSet<>());
      ins.put(chunk, new LinkedHashSet<>());
    }
    for (Node node : graph.getNodes()) {
      for (Node next : list(graph.getOut(node))) {
        Chunk<Node> from = nodeToChunk.get(node);
        Chunk<Node> to = nodeToChunk.get(next);
        if (from != to && to != null) {
          outs.get(from).add(to);
          ins.get(to).add(from);
        }
      }
    }
    return new Graph<>() {
      @Override
      public @NotNull Collection<Chunk<Node>> getNodes() {
        return chunks;
      }

      @Override
      public @NotNull Iterator<Chunk<Node>> getIn(Chunk<Node> n) {
        return ins.get(n).iterator();
      }

      @Override
      public @NotNull Iterator<Chunk<Node>> getOut(Chunk<Node> n) {
        return outs.get(n).iterator();
      }
    };
  }

  private static <Node> void strongConnect(Graph<Node> graph, Node node, Map<Node, Integer> index, Map<Node, Integer> low,
                                           Deque<Node> stack, Set<Node> onStack, List<Chunk<Node>> chunks, Map<Node, Chunk<Node>> nodeToChunk) {
    index.put(node, index.size());
    low.put(node, index.get(node));
    stack.push(node);
    onStack.add(node);
    for (Node next : list(graph.getOut(node))) {
      if (!index.containsKey(next)) {
        strongConnect(graph, next, index, low, stack, onStack, chunks, nodeToChunk);
        low.put(node, Math.min(low.get(node), low.get(next)));
      }
      else if (onStack.contains(next)) {
        low.put(node, Math.min(low.get(node), index.get(next)));
      }
    }
    if (low.get(node).equals(index.get(node))) {
      Set<Node> members = new LinkedHashSet<>();
      Node member;
      do {
        member = stack.pop();
        onStack.remove(member);
        members.add(member);
      }
      while (!member.equals(node));
      Chunk<Node> chunk = new Chunk<>(members);
      chunks.add(chunk);
      for (Node m : members) nodeToChunk.put(m, chunk);
    }
  }
}
