// Stand-in for the host graph library's GraphChecker: tests properties of a graph by walking its nodes and edges.
package com.intellij.openapi.graph.algo;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GraphChecker {
  final class Statics {
    private Statics() {
    }

    private static List<Node> nodes(Graph2D graph) {
      List<Node> nodes = new ArrayList<>();
      for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) nodes.add(cursor.node());
      return nodes;
    }

    private static List<Edge> edges(Graph2D graph) {
      List<Edge> edges = new ArrayList<>();
      for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) edges.add(cursor.edge());
      return edges;
    }

    private static Map<Node, List<Node>> adjacency(Graph2D graph, boolean directed) {
      Map<Node, List<Node>> adjacency = new HashMap<>();
      for (Node node : nodes(graph)) adjacency.put(node, new ArrayList<>());
      for (Edge edge : edges(graph)) {
        adjacency.get(edge.source()).add(edge.target());
        if (!directed) adjacency.get(edge.target()).add(edge.source());
      }
      return adjacency;
    }

    private static Set<Node> reachable(Map<Node, List<Node>> adjacency, Node start) {
      Set<Node> seen = new LinkedHashSet<>();
      Deque<Node> queue = new ArrayDeque<>();
      seen.add(start);
      queue.add(start);
      while (!queue.isEmpty()) {
        for (Node next : adjacency.get(queue.poll())) {
          if (seen.add(next)) queue.add(next);
        }
      }
      return seen;
    }

    public static boolean isSelfLoopFree(Graph2D graph) {
      for (Edge edge : edges(graph)) {
        if (edge.source() == edge.target()) return false;
      }
      return true;
    }

    public static boolean isMultipleEdgeFree(Graph2D graph) {
      Set<List<Node>> seen = new HashSet<>();
      for (Edge edge : edges(graph)) {
        if (!seen.add(List.of(edge.source(), edge.target()))) return false;
      }
      return true;
    }

    public static boolean isSimple(Graph2D graph) {
      return isSelfLoopFree(graph) && isMultipleEdgeFree(graph);
    }

    public static boolean isConnected(Graph2D graph) {
      List<Node> nodes = nodes(graph);
      return nodes.isEmpty() || reachable(adjacency(graph, false), nodes.get(0)).size() == nodes.size();
    }

    public static boolean isStronglyConnected(Graph2D graph) {
      List<Node> nodes = nodes(graph);
      if (nodes.isEmpty()) return true;
      Map<Node, List<Node>> forward = adjacency(graph, true);
      Map<Node, List<Node>> backward = new HashMap<>();
      for (Node node : nodes) backward.put(node, new ArrayList<>());
      for (Edge edge : edges(graph)) backward.get(edge.target()).add(edge.source());
      return reachable(forward, nodes.get(0)).size() == nodes.size() && reachable(backward, nodes.get(0)).size() == nodes.size();
    }

    /**
     * Connected, and still connected after removing any one node.
     */
    public static boolean isBiconnected(Graph2D graph) {
      List<Node> nodes = nodes(graph);
      if (!isConnected(graph)) return false;
      if (nodes.size() < 3) return true;
      Map<Node, List<Node>> adjacency = adjacency(graph, false);
      for (Node removed : nodes) {
        Map<Node, List<Node>> rest = new HashMap<>();
        for (Node node : nodes) {
          if (node == removed) continue;
          List<Node> neighbours = new ArrayList<>(adjacency.get(node));
          neighbours.removeIf(it -> it == removed);
          rest.put(node, neighbours);
        }
        Node start = nodes.get(nodes.get(0) == removed ? 1 : 0);
        if (reachable(rest, start).size() != nodes.size() - 1) return false;
      }
      return true;
    }

    public static boolean isAcyclic(Graph2D graph) {
      Map<Node, List<Node>> adjacency = adjacency(graph, true);
      Map<Node, Integer> inDegree = new HashMap<>();
      for (Node node : adjacency.keySet()) inDegree.put(node, 0);
      for (List<Node> targets : adjacency.values()) for (Node target : targets) inDegree.merge(target, 1, Integer::sum);
      Deque<Node> queue = new ArrayDeque<>();
      inDegree.forEach((node, degree) -> { if (degree == 0) queue.add(node); });
      int visited = 0;
      while (!queue.isEmpty()) {
        Node node = queue.poll();
        visited++;
        for (Node target : adjacency.get(node)) {
          if (inDegree.merge(target, -1, Integer::sum) == 0) queue.add(target);
        }
      }
      return visited == adjacency.size();
    }

    public static boolean isBipartite(Graph2D graph) {
      Map<Node, List<Node>> adjacency = adjacency(graph, false);
      Map<Node, Boolean> side = new HashMap<>();
      for (Node start : adjacency.keySet()) {
        if (side.containsKey(start)) continue;
        side.put(start, true);
        Deque<Node> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
          Node node = queue.poll();
          for (Node next : adjacency.get(node)) {
            Boolean nextSide = side.get(next);
            if (nextSide == null) {
              side.put(next, !side.get(node));
              queue.add(next);
            }
            else if (nextSide.equals(side.get(node))) {
              return false;
            }
          }
        }
      }
      return true;
    }

    /**
     * Undirected and without cycles: every connected part has one edge fewer than nodes.
     */
    public static boolean isForest(Graph2D graph) {
      if (!isSelfLoopFree(graph)) return false;
      Map<Node, List<Node>> adjacency = adjacency(graph, false);
      Set<Node> seen = new HashSet<>();
      int parts = 0;
      for (Node node : adjacency.keySet()) {
        if (seen.addAll(reachable(adjacency, node))) parts++;
      }
      return edges(graph).size() == adjacency.size() - parts;
    }

    public static boolean isTree(Graph2D graph) {
      return isForest(graph) && isConnected(graph);
    }

    /**
     * Handed on to JGraphT's Boyer-Myrvold test, over the graph without edge directions, loops and repeated edges.
     */
    public static boolean isPlanar(Graph2D graph) {
      org.jgrapht.Graph<Node, Object> simple = new org.jgrapht.graph.SimpleGraph<>(Object.class);
      for (Node node : nodes(graph)) simple.addVertex(node);
      for (Edge edge : edges(graph)) {
        if (edge.source() != edge.target() && !simple.containsEdge(edge.source(), edge.target())) {
          simple.addEdge(edge.source(), edge.target(), new Object());
        }
      }
      return new org.jgrapht.alg.planar.BoyerMyrvoldPlanarityInspector<>(simple).isPlanar();
    }
  }
}
