/*
 * Keyboard action that moves the selection in a diagram graph to the nearest node in one arrow
 * direction. actionPerformed starts from the first selected node, or the graph's first node when
 * nothing is selected, clears the selection and selects the result of findNearestNode. That search
 * keeps only nodes inside a cone around the direction and widens the cone once if none qualify. It
 * then picks the node whose closest corner or centre lies nearest the start node's centre. All
 * positions come from each node's layout in its Graph2D.
 */
package com.intellij.uml.core.actions;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.graph.view.Graph2D;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public class MoveSelectionWrapper extends AbstractAction {
  /**
   * UP and DOWN share the vertical cone widths and the x-range overlap test; LEFT and RIGHT share
   * the horizontal widths and the y-range test.
   */
  public enum Keys {
    UP, DOWN, LEFT, RIGHT;

    boolean isUpDownKey() {
      return this == UP || this == DOWN;
    }
  }

  private final Graph2D myGraph;
  private final Keys myKey;
  /**
   * Null when the object is constructed from a bare Graph2D.
   */
  private final @Nullable GraphBuilder<?, ?> myBuilder;

  public MoveSelectionWrapper(Keys key, GraphBuilder<?, ?> builder) {
    this(key, builder.getGraph(), builder);
  }

  public MoveSelectionWrapper(Keys key, Graph2D graph) {
    this(key, graph, null);
  }

  private MoveSelectionWrapper(Keys key, Graph2D graph, @Nullable GraphBuilder<?, ?> builder) {
    myKey = key;
    myGraph = graph;
    myBuilder = builder;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    List<Node> selectedNodes = GraphSelectionService.getInstance().getSelectedNodes(myGraph);
    Node cur = null;
    // With no selection, the graph's first node is the starting point; an empty graph ends the
    // action with nothing changed.
    if (selectedNodes.size() == 0) {
      if (myGraph.nodeCount() == 0){
        return;
      }
      cur = myGraph.nodes().node();
    }
    else {
      cur = selectedNodes.get(0);
    }

    // Every node and bend is deselected first, so among nodes and bends only the target stays
    // selected.
    myGraph.selectAllNodesAndBends(false);
    //noinspection ConstantConditions
    Node toSelect = findNearestNode(cur);
    // When no candidate qualifies, toSelect is the start node itself, so the start node is
    // selected again.
    myGraph.setSelected(toSelect, true);
    myGraph.updateViews();
  }

  private Node findNearestNode(Node node) {
    // a is the full cone width, and filterNodes accepts a node when twice its angle is at most a.
    // The first pass therefore allows 3π/8 (67.5°) on either side of up or down, and π/12 (15°) on
    // either side of left or right.
    double a = myKey.isUpDownKey() ? 3 * Math.PI / 4 : Math.PI / 6;
    Node nearest;
    do {
      // The candidate list is rebuilt on each pass from every node except the start node.
      List<Node> nodes = new ArrayList<>(Arrays.asList(myGraph.getNodeArray()));
      nodes.remove(node);
      nodes = filterNodes(node, nodes, myKey, a);
      nearest = findNearest(node, nodes);

      // Widening brings a to π − 0.001 for both kinds of key (3π/4 + π/4, or π/6 + 5π/6, minus
      // 0.001). The second pass then allows just under 90° on either side. After that pass a
      // exceeds π and the loop stops, so there are at most two passes.
      a += myKey.isUpDownKey() ? Math.PI / 4 : 5 * Math.PI / 6;
      a -= 0.001;
    }
    while (nearest == node && a < Math.PI);

    return nearest;
  }

  /**
   * Distance runs from the start node's centre to the closest of each candidate's four corners or
   * its centre. The comparison is strict, so on a tie the earlier node wins. An empty list returns
   * the start node itself.
   */
  private Node findNearest(Node node, List<Node> nodes) {
    double dist = Double.MAX_VALUE;
    Node bestNode = node;
    Point2D.Double center = getNodeCoord(node);
    for (Node n : nodes) {
      double d = center.distance(getCoordOfNearestCorner(n, center));
      if (dist > d) {
        dist = d;
        bestNode = n;
      }
    }

    return bestNode;
  }

  private List<Node> filterNodes(Node center, List<Node> checkNodes, Keys key, double a) {
    List<Node> nodeList = new ArrayList<>();
    for (Node n : checkNodes) {
      double alpha = calculateAngle(center, n, key);
      // alpha is measured from the arrow direction, so this accepts nodes within a/2 on either
      // side of it.
      if (2 * Math.abs(alpha) <= a) {
        nodeList.add(n);
      }
    }
    return nodeList;
  }

  /**
   * Returns, in radians, the angle between the arrow direction and the line from the start centre
   * to the node's centre. It returns 0 instead when the node lies on the arrow's side and its
   * extent across the direction nests inside the start node's, or the reverse.
   */
  private double calculateAngle(Node center, Node node, Keys key) {
    Point2D.Double C = getNodeCoord(center);
    Point2D.Double B = getNodeCoord(node);

    if (key.isUpDownKey()) {
      // A smaller y counts as up, which matches dY = -1 below.
      if (key == Keys.UP && B.y < C.y || key == Keys.DOWN && B.y > C.y) {
        Segment cS = getWidthSegment(center);
        Segment nS = getWidthSegment(node);

        if (cS.containsByX(nS) || nS.containsByX(cS)) {
          return 0;
        }
      }
    }
    else {
      if (key == Keys.LEFT && B.x < C.x || key == Keys.RIGHT && B.x > C.x) {
        Segment cS = getHeightSegment(center);
        Segment nS = getHeightSegment(node);

        if (cS.containsByY(nS) || nS.containsByY(cS)) {
          return 0;
        }
      }
    }

    NodeLayout nL = getLayout(node);
    double x = nL.getX();
    double y = nL.getY();
    double width = nL.getWidth();
    double height = nL.getHeight();

    Point2D.Double[] nodes = {p(x + width / 2, y + height / 2)};

    double alpha = 2 * Math.PI;
    for (Point2D.Double A : nodes) {
      int dY = key == Keys.UP ? -1 : key == Keys.DOWN ? 1 : 0;
      int dX = key == Keys.LEFT ? -1 : key == Keys.RIGHT ? 1 : 0;
      // D is one unit from C along the arrow, so b is 1 and the law of cosines gives the angle at
      // C. For RIGHT with A three right and three below C: a = √13, c = √18, the cosine is 6 /
      // (2√18) ≈ 0.707, and the angle is π/4. Twice that is π/2, which fails the first-pass width
      // π/6 but passes the second.
      Point2D.Double D = p(C.getX() + dX, C.getY() + dY);

      double a = A.distance(D);
      double b = C.distance(D);
      double c = C.distance(A);
      // If the two centres coincide, c is 0 and the result is NaN; filterNodes then rejects the
      // node, because comparisons with NaN are false.
      alpha = Math.min(alpha, Math.acos((b * b + c * c - a * a) / (2 * b * c)));
    }

    return alpha;
  }

  /**
   * A segment between two points. Its containment and intersection tests look only at x or only at
   * y, with inclusive bounds, and the endpoints may come in either order.
   */
  public static class Segment {
    public final Point2D.Double X;
    public final Point2D.Double Y;

    public Segment(double x1, double y1, double x2, double y2) {
      X = p(x1, y1);
      Y = p(x2, y2);
    }

    public boolean containsByX(Segment s) {
      return inByX(s.X.x) && inByX(s.Y.x);
    }

    public boolean containsByY(Segment s) {
      return inByY(s.X.y) && inByY(s.Y.y);
    }

    public boolean intersectsByX(Segment s) {
      return inByX(s.X.x) || inByX(s.Y.x) || s.inByX(this.X.x) || s.inByX(this.Y.x);
    }

    public boolean intersectsByY(Segment s) {
      return inByY(s.X.y) || inByY(s.Y.y) || s.inByY(this.X.y) || s.inByY(this.Y.y);
    }

    public boolean inByX(double x) {
      return (X.x <= x && x <= Y.x) || (Y.x <= x && x <= X.x);
    }

    public boolean inByY(double y) {
      return (X.y <= y && y <= Y.y) || (Y.y <= y && y <= X.y);
    }
  }

  private static Point2D.Double p(double x, double y) {
    return new Point2D.Double(x, y);
  }

  private Point2D.Double getNodeCoord(Node node) {
    NodeLayout nL = getLayout(node);
    return p(nL.getX() + nL.getWidth() / 2, nL.getY() + nL.getHeight() / 2);
  }

  private static NodeLayout getLayout(Node node) {
    // The node's graph must be a Graph2D, otherwise the cast throws ClassCastException.
    return ((Graph2D)node.getGraph()).getNodeLayout(node);
  }

  /**
   * The left edge of the node's box, spanning its height; callers compare only its y range.
   */
  private static Segment getHeightSegment(Node node) {
    NodeLayout nL = getLayout(node);
    double x = nL.getX();
    double y = nL.getY();
    double h = nL.getHeight();

    return new Segment(x, y, x, y + h);
  }

  /**
   * The top edge of the node's box, spanning its width; callers compare only its x range.
   */
  private static Segment getWidthSegment(Node node) {
    NodeLayout nL = getLayout(node);
    double x = nL.getX();
    double y = nL.getY();
    double w = nL.getWidth();

    return new Segment(x, y, x + w, y);
  }

  /**
   * Tests the four corners and then the centre in that order, replacing the current best only on a
   * strictly smaller distance, so a tie keeps the earlier point.
   */
  private Point2D.Double getCoordOfNearestCorner(Node node, Point2D.Double center) {
    NodeLayout nL = getLayout(node);
    double x = nL.getX();
    double y = nL.getY();
    double w = nL.getWidth();
    double h = nL.getHeight();

    Point2D.Double coord = p(x, y);
    double d = center.distance(x, y);
    if (d > center.distance(x + w, y)) {
      coord = p(x + w, y);
      d = center.distance(coord);
    }
    if (d > center.distance(x, y + h)) {
      coord = p(x, y + h);
      d = center.distance(coord);
    }
    if (d > center.distance(x + w, y + h)) {
      coord = p(x + w, y + h);
      d = center.distance(coord);
    }
    if (d > center.distance(x + w / 2, y + h / 2)) {
      coord = p(x + w / 2, y + h / 2);
    }

    return coord;
  }
}
