/*
 * Builds the header of a diagram node: horizontal glue followed by a label with the node's icon
 * and presentable title. The icon goes through the deferred evaluator, and when evaluation
 * finishes the label's icon is replaced and the enclosing DiagramNodeContainer's render cache is
 * dropped. Mouse moves and exits on the header go to a quick-doc hint manager. Child components
 * forward their events to the header, so the hint logic sees a single component. The manager
 * converts points from the header, the canvas or a child into header coordinates and gives a doc
 * owner only inside the header bounds.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DiagramNodeHeaderComponent extends CellRendererPanel {

    private final @NotNull MyQuickDocHintManager myQuickDocHintManager;

    public DiagramNodeHeaderComponent(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node) {
        myQuickDocHintManager = new MyQuickDocHintManager(node, builder);

        setFocusable(false);
        setOpaque(true);
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        add(Box.createHorizontalGlue());
        add(createLabel(builder, node));

        // Must run after the children are added, because it walks getComponents(); any child added
        // later would not forward its events.
        setupMouseListeners();
    }

    /**
     * There are read-only components over the header so their mouse events are redispatched to the parent component
     * in order to keep hint logic unified for the whole diagram node.
     */
    protected void setupMouseListeners() {
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(@NotNull MouseEvent e) {
                myQuickDocHintManager.onMouseMoved(e);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                myQuickDocHintManager.onMouseExited(e);
            }
        });

        // Each current child gets listeners that resend its events to its parent, which is this
        // header.
        Arrays.stream(getComponents()).forEach(c -> {
            c.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(@NotNull MouseEvent e) {
                    redispatchEventToParent(e);
                }
            });
            c.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    final Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), DiagramNodeHeaderComponent.this);
                    // An exit from a child into the header itself is not forwarded, so the hint is
                    // not dropped while the pointer is still over the header.
                    if (!isInsideHeader(point)) {
                        redispatchEventToParent(e);
                    }
                }
            });
        });
    }

    private static void redispatchEventToParent(@NotNull MouseEvent event) {
        Component component = event.getComponent();
        MouseEvent newEvent = SwingUtilities.convertMouseEvent(component, event, component.getParent());
        component.getParent().dispatchEvent(newEvent);
    }

    private boolean isInsideHeader(@NotNull Point point) {
        final Dimension size = getSize();
        // The right edge has 3 px of slack, the same as getDocOwnerBounds: with width 100, x from
        // 0 to 103 counts as inside.
        return 0 <= point.x && point.x <= size.getWidth() + 3 &&
               0 <= point.y && point.y <= size.getHeight();
    }

    protected @NotNull DiagramNodeContainer getContainerComponent() {
        // Throws NullPointerException when the header has no DiagramNodeContainer ancestor.
        return Objects.requireNonNull(ComponentUtil.getParentOfType(DiagramNodeContainer.class, this));
    }

    protected @NotNull SimpleColoredComponent createLabel(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node) {
        final SimpleColoredComponent label = new SimpleColoredComponent();

        // The node is passed as the Iconable; the returned icon may be the deferred placeholder,
        // and the lambda later swaps in the evaluated one.
        final Icon unevaluatedIcon = DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(
          node,
          evaluatedIcon -> {
            // The wrapper gets a consumer that drops the container's render cache, the same step
            // taken right after.
            label.setIcon(ScalableIconWrapper.wrap(evaluatedIcon, __ -> getContainerComponent().invalidateRenderCacheForCurrentRealizer()));
            // Drop the cached rendering so the evaluated icon shows up.
            getContainerComponent().invalidateRenderCacheForCurrentRealizer();
          });

        label.setBorder(JBUI.Borders.empty(3));
        label.setIpad(JBUI.insets(0, 4));
        // The initial icon may be null when the node has none; it is wrapped the same way as the
        // evaluated icon.
        label.setIcon(ScalableIconWrapper.wrap(unevaluatedIcon, __ -> getContainerComponent().invalidateRenderCacheForCurrentRealizer()));

        final SimpleColoredText presentableName = node.getPresentableTitle();
        // A null title leaves the label showing only the icon.
        if (presentableName != null) {
          presentableName.appendToComponent(label);
        }

        label.setOpaque(true);
        label.setIconOpaque(true);
        return label;
    }

    protected class MyQuickDocHintManager extends DiagramNodeQuickDocHintManager {

        MyQuickDocHintManager(@NotNull DiagramNode<?> node, @NotNull DiagramBuilder builder) {
            super(node, builder);
        }

        @Override
        protected Object getDocOwnerFor(@NotNull MouseEvent event) {
            // Events can come from the header itself, from the canvas or from a child component,
            // and each source needs its own conversion into header coordinates.
            final Point point = event.getComponent() instanceof DiagramNodeHeaderComponent ?
                                event.getPoint() : // the event may already come from the header itself
                                event.getComponent() == getBuilder().getView().getCanvasComponent() ?
                                convertCanvasPointToThisComponentPoint(event.getPoint()) :
                                convertChildPointToThisComponentPoint(event.getPoint(), event.getComponent());

            final DiagramElementManager<?> elementManager = getBuilder().getProvider().getElementManager();
            // Outside the header this returns null, so no doc owner is offered.
            return isInsideHeader(point) ? elementManager.getElementDocOwner(getNode().getIdentifyingElement(), getBuilder()) : null;
        }

        @Override
        protected @NotNull Rectangle getDocOwnerBounds(Object docOwner) {
            final Dimension size = DiagramNodeHeaderComponent.this.getSize();
            // The docOwner argument is ignored; the bounds are always the whole header plus the
            // same 3 px right slack used by isInsideHeader.
            return new Rectangle(0, 0, size.width + 3, size.height);
        }

        private @NotNull Point convertChildPointToThisComponentPoint(@NotNull Point childPoint, @NotNull Component childComponent) {
            return SwingUtilities.convertPoint(childComponent, childPoint, DiagramNodeHeaderComponent.this);
        }

        private @NotNull Point convertCanvasPointToThisComponentPoint(@NotNull Point canvasPoint) {
            // Throws NullPointerException if the builder has no graph node for this diagram node.
            final Point containerLocation =
              GraphCanvasLocationService.getInstance().getNodeCoordinatesOnCanvas(Objects.requireNonNull(getBuilder().getNode(getNode())), 
                                                                                  getBuilder().getGraphBuilder());
            final double zoomFactor = getBuilder().getView().getZoom();
            // Subtracts the node's canvas position and divides by the zoom: canvas point
            // (250,140), node at (200,100) and zoom 2 give (25,20); the int cast truncates toward
            // zero.
            return new Point((int)((canvasPoint.x - containerLocation.x) / zoomFactor),
                             (int)((canvasPoint.y - containerLocation.y) / zoomFactor));
        }
    }
}
