// Stand-in for the host graph library's default graph: nodes and edges in lists, each node with a box, edges straight
// unless given bends, and a selection; no layout or drawing happens here.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.base.NodeMap;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.EdgeLabel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.LineType;
import com.intellij.openapi.graph.view.NodeRealizer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlainGraph2D implements Graph2D {
  private final List<Node> myNodes = new ArrayList<>();
  private final List<Edge> myEdges = new ArrayList<>();
  private final Map<Node, Box> myBoxes = new IdentityHashMap<>();
  private final Map<Edge, List<YPoint>> myBends = new IdentityHashMap<>();
  private final Set<Object> mySelection = new HashSet<>();
  private final List<Graph2DView> myViews = new ArrayList<>();

  private final class PlainNode implements Node {
    @Override
    public EdgeCursor edges() {
      List<Edge> result = new ArrayList<>();
      for (Edge edge : myEdges) {
        if (edge.source() == this || edge.target() == this) result.add(edge);
      }
      return edgeCursor(result);
    }

    @Override
    public int index() {
      return myNodes.indexOf(this);
    }

    @Override
    public Graph getGraph() {
      return PlainGraph2D.this;
    }
  }

  private record PlainEdge(Node source, Node target) implements Edge {
  }

  private final class Box implements NodeRealizer, NodeLayout {
    private final Node myNode;
    private double myX;
    private double myY;
    private double myWidth = 30;
    private double myHeight = 30;

    private Box(Node node) {
      myNode = node;
    }

    @Override
    public Node getNode() {
      return myNode;
    }

    @Override
    public double getX() {
      return myX;
    }

    @Override
    public double getY() {
      return myY;
    }

    @Override
    public double getWidth() {
      return myWidth;
    }

    @Override
    public double getHeight() {
      return myHeight;
    }

    @Override
    public double getCenterX() {
      return myX + myWidth / 2;
    }

    @Override
    public double getCenterY() {
      return myY + myHeight / 2;
    }

    @Override
    public Rectangle2D getBoundingBox() {
      return new Rectangle2D.Double(myX, myY, myWidth, myHeight);
    }

    @Override
    public boolean contains(double x, double y) {
      return getBoundingBox().contains(x, y);
    }

    @Override
    public boolean isVisible() {
      return true;
    }

    @Override
    public NodeRealizer createCopy() {
      Box copy = new Box(myNode);
      copy.myX = myX;
      copy.myY = myY;
      copy.myWidth = myWidth;
      copy.myHeight = myHeight;
      return copy;
    }
  }

  private static NodeCursor nodeCursor(List<Node> nodes) {
    return new NodeCursor() {
      private int myIndex;

      @Override
      public boolean ok() {
        return myIndex < nodes.size();
      }

      @Override
      public void next() {
        myIndex++;
      }

      @Override
      public Node node() {
        return nodes.get(myIndex);
      }
    };
  }

  private static EdgeCursor edgeCursor(List<Edge> edges) {
    return new EdgeCursor() {
      private int myIndex;

      @Override
      public boolean ok() {
        return myIndex < edges.size();
      }

      @Override
      public void next() {
        myIndex++;
      }

      @Override
      public Edge edge() {
        return edges.get(myIndex);
      }
    };
  }

  @Override
  public Node createNode() {
    Node node = new PlainNode();
    myNodes.add(node);
    myBoxes.put(node, new Box(node));
    return node;
  }

  @Override
  public Edge createEdge(Node source, Node target) {
    Edge edge = new PlainEdge(source, target);
    myEdges.add(edge);
    return edge;
  }

  @Override
  public void removeNode(Node node) {
    for (EdgeCursor cursor = node.edges(); cursor.ok(); cursor.next()) removeEdge(cursor.edge());
    myNodes.remove(node);
    myBoxes.remove(node);
    mySelection.remove(node);
  }

  @Override
  public void removeEdge(Edge edge) {
    myEdges.removeIf(it -> it == edge);
    myBends.remove(edge);
    mySelection.remove(edge);
  }

  @Override
  public NodeCursor nodes() {
    return nodeCursor(new ArrayList<>(myNodes));
  }

  @Override
  public EdgeCursor edges() {
    return edgeCursor(new ArrayList<>(myEdges));
  }

  @Override
  public int nodeCount() {
    return myNodes.size();
  }

  @Override
  public int edgeCount() {
    return myEdges.size();
  }

  @Override
  public NodeMap createNodeMap() {
    Map<Object, Object> values = new HashMap<>();
    return new NodeMap() {
      @Override
      public void set(Object node, Object value) {
        values.put(node, value);
      }

      @Override
      public Object get(Object dataHolder) {
        return values.get(dataHolder);
      }

      @Override
      public int getInt(Object dataHolder) {
        return (Integer)values.get(dataHolder);
      }

      @Override
      public double getDouble(Object dataHolder) {
        return (Double)values.get(dataHolder);
      }

      @Override
      public boolean getBool(Object dataHolder) {
        return (Boolean)values.get(dataHolder);
      }
    };
  }

  /**
   * A graph with the same nodes, edges and node boxes, as new objects.
   */
  @Override
  public Object createCopy() {
    PlainGraph2D copy = new PlainGraph2D();
    Map<Node, Node> nodes = new IdentityHashMap<>();
    for (Node node : myNodes) {
      Node copied = copy.createNode();
      nodes.put(node, copied);
      Box box = myBoxes.get(node);
      copy.setLocation(copied, box.myX, box.myY);
    }
    for (Edge edge : myEdges) copy.createEdge(nodes.get(edge.source()), nodes.get(edge.target()));
    return copy;
  }

  /**
   * A graph with the nodes and edges of another one, in its node order.
   */
  public static PlainGraph2D copyOf(Graph2D graph) {
    PlainGraph2D copy = new PlainGraph2D();
    Map<Node, Node> nodes = new IdentityHashMap<>();
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) nodes.put(cursor.node(), copy.createNode());
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      copy.createEdge(nodes.get(cursor.edge().source()), nodes.get(cursor.edge().target()));
    }
    return copy;
  }

  @Override
  public NodeRealizer getRealizer(Node node) {
    return myBoxes.get(node);
  }

  @Override
  public EdgeRealizer getRealizer(Edge edge) {
    return edgeRealizer(edge, null);
  }

  /**
   * The edge's realizer; given bends, it keeps them instead of following the edge's own.
   */
  private EdgeRealizer edgeRealizer(Edge edge, List<YPoint> bends) {
    return new EdgeRealizer() {
      @Override
      public LineType getLineType() {
        return LineType.LINE_1;
      }

      @Override
      public Arrow getSourceArrow() {
        return arrow(Arrow.NONE_TYPE);
      }

      @Override
      public Arrow getTargetArrow() {
        return arrow(Arrow.STANDARD_TYPE);
      }

      @Override
      public int pointCount() {
        return points().size();
      }

      @Override
      public YPoint getPoint(int index) {
        return points().get(index);
      }

      private List<YPoint> points() {
        return bends != null ? bends : myBends.getOrDefault(edge, List.of());
      }

      @Override
      public int labelCount() {
        return 0;
      }

      @Override
      public EdgeLabel getLabel(int index) {
        throw new IndexOutOfBoundsException(index);
      }

      @Override
      public NodeRealizer getSourceRealizer() {
        return getRealizer(edge.source());
      }

      @Override
      public NodeRealizer getTargetRealizer() {
        return getRealizer(edge.target());
      }

      @Override
      public YPoint getSourceIntersection() {
        return getSourcePointAbs(edge);
      }

      @Override
      public YPoint getTargetIntersection() {
        return getTargetPointAbs(edge);
      }

      @Override
      public EdgeRealizer createCopy() {
        return edgeRealizer(edge, new ArrayList<>(points()));
      }
    };
  }

  private static Arrow arrow(byte type) {
    return new Arrow() {
      @Override
      public byte getType() {
        return type;
      }

      @Override
      public String getCustomName() {
        return null;
      }
    };
  }

  @Override
  public NodeLayout getNodeLayout(Node node) {
    return myBoxes.get(node);
  }

  @Override
  public EdgeLayout getEdgeLayout(Edge edge) {
    return new EdgeLayout() {
      @Override
      public YPoint getSourcePoint() {
        return getSourcePointAbs(edge);
      }

      @Override
      public YPoint getTargetPoint() {
        return getTargetPointAbs(edge);
      }

      // Ignored in this stub, so every edge end stays at its node's centre. The graph library
      // stores the point as the port's offset from that centre and adds it back in the absolute
      // source and target points.
      @Override
      public void setSourcePoint(YPoint point) {
      }

      // Ignored here too, for the same reason as the source point.
      @Override
      public void setTargetPoint(YPoint point) {
      }

      @Override
      public int pointCount() {
        return myBends.getOrDefault(edge, List.of()).size();
      }

      @Override
      public YPoint getPoint(int index) {
        return myBends.get(edge).get(index);
      }

      @Override
      public void addPoint(double x, double y) {
        myBends.computeIfAbsent(edge, __ -> new ArrayList<>()).add(GraphManager.getGraphManager().createYPoint(x, y));
      }

      @Override
      public void clearPoints() {
        myBends.remove(edge);
      }
    };
  }

  @Override
  public void setLocation(Node node, double x, double y) {
    Box box = myBoxes.get(node);
    box.myX = x;
    box.myY = y;
  }

  @Override
  public YPoint getSourcePointAbs(Edge edge) {
    Box box = myBoxes.get(edge.source());
    return GraphManager.getGraphManager().createYPoint(box.getCenterX(), box.getCenterY());
  }

  @Override
  public YPoint getTargetPointAbs(Edge edge) {
    Box box = myBoxes.get(edge.target());
    return GraphManager.getGraphManager().createYPoint(box.getCenterX(), box.getCenterY());
  }

  @Override
  public Rectangle2D getBoundingBox() {
    Rectangle2D result = null;
    for (Box box : myBoxes.values()) {
      result = result == null ? box.getBoundingBox() : result.createUnion(box.getBoundingBox());
    }
    return result == null ? new Rectangle2D.Double() : result;
  }

  @Override
  public boolean isSelected(Node node) {
    return mySelection.contains(node);
  }

  @Override
  public boolean isSelected(Edge edge) {
    return mySelection.contains(edge);
  }

  @Override
  public void setSelected(Node node, boolean selected) {
    if (selected) mySelection.add(node); else mySelection.remove(node);
  }

  @Override
  public void setSelected(Edge edge, boolean selected) {
    if (selected) mySelection.add(edge); else mySelection.remove(edge);
  }

  @Override
  public void unselectAll() {
    mySelection.clear();
  }

  @Override
  public NodeCursor selectedNodes() {
    List<Node> result = new ArrayList<>();
    for (Node node : myNodes) if (mySelection.contains(node)) result.add(node);
    return nodeCursor(result);
  }

  @Override
  public EdgeCursor selectedEdges() {
    List<Edge> result = new ArrayList<>();
    for (Edge edge : myEdges) if (mySelection.contains(edge)) result.add(edge);
    return edgeCursor(result);
  }

  @Override
  public Node[] getNodeArray() {
    return myNodes.toArray(new Node[0]);
  }

  /**
   * Bends are not selectable in the plain graph, so only the node selection changes.
   */
  @Override
  public void selectAllNodesAndBends(boolean selected) {
    for (Node node : myNodes) setSelected(node, selected);
  }

  @Override
  public void addView(Graph2DView view) {
    myViews.add(view);
  }

  @Override
  public void updateViews() {
    for (Graph2DView view : myViews) view.updateView();
  }
}
