/*
 * Renders one diagram node as a Swing renderer panel: a header on top and a body panel holding the
 * node's item list, framed by a border whose color and thickness follow selection, highlighting
 * and zoom. The paint method either draws the components directly through doPaintComponent or
 * hands off to a cache handler. The handler keeps a zoom-scaled bitmap of the node in a static
 * weak identity map, keyed by the unwrapped node realizer. Each entry carries a stamp built from
 * the view-update and zoom modification counters, so a change in either forces a re-render.
 * Selection changes and a user-data mark on the node also drop entries.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.view.MagnifierViewMode;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.ViewMode;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.ui.paint.PaintUtil;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.ui.ImageUtil;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.VolatileImage;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramNodeContainer extends CellRendererPanel {

  /**
   * Registry flag that turns the bitmap render cache on or off; it is read on every paint.
   */
  private static final @NotNull @NonNls String DO_USE_RENDER_CACHE_REGKEY = "diagrams.rendering.use.render.cache";
  /**
   * Registry flag that decides whether cache bitmaps are created as volatile images or as ordinary
   * images.
   */
  private static final @NotNull @NonNls String DO_USE_VOLATILE_IMAGES_REGKEY = "diagrams.rendering.use.volatile.images.for.cache";
  /**
   * Registry limit on the scaled width times height of a cache bitmap; nodes above it are painted
   * directly every time.
   */
  private static final @NotNull @NonNls String MAX_NODE_SIZE_TO_CACHE_REGKEY = "diagrams.rendering.max.node.size.to.cache";
  /**
   * Mark stored in the node's user data. The first container to look up its cache after the mark
   * is set removes its own entry and clears the mark.
   */
  private static final @NotNull Key<Boolean> RENDER_CACHE_INVALIDATION_MARK_KEY =
    Key.create("com.intellij.diagram.components.DiagramNodeContainer.RENDER_CACHE_INVALIDATION_MARK_KEY");

  private final @NotNull CellRendererPanel myHeader;
  private final @NotNull CellRendererPanel myBody;
  private final @NotNull DiagramNodeBodyComponent myNodeBodyComponent;
  private final @NotNull DiagramNode<?> myNode;
  private final @NotNull MyRenderCacheHandler myRenderCacheHandler;
  private final @NotNull MyColorManager myColorManager;

  @SuppressWarnings("BoundedWildcard")
  private final @NotNull DiagramBuilder myBuilder;
  private final @Nullable NodeRealizer myNodeRealizer;

  /**
   * Selection state seen at the last paint; it is compared with the graph's selection to detect
   * changes.
   */
  private boolean myIsSelected;

  /**
   * The point argument is ignored and no realizer is passed, so the cache key is looked up from
   * the graph on each use.
   */
  public DiagramNodeContainer(final @NotNull DiagramNode<?> node,
                              final @NotNull DiagramBuilder builder,
                              @SuppressWarnings("unused") final @NotNull Point ignoredBasePointForPopup) {
    this(node, builder, (NodeRealizer)null);
  }

  @SuppressWarnings({"SSBasedInspection", "Convert2Lambda"})
  public DiagramNodeContainer(final @NotNull DiagramNode<?> node,
                              final @NotNull DiagramBuilder builder,
                              final @Nullable NodeRealizer realizer) {
    super();
    // Fonts come from the provider's color manager once, at construction; colors are looked up
    // again on every paint.
    final DiagramColorManager colorManager = builder.getProvider().getColorManager();
    myBuilder = builder;
    myNode = node;
    myNodeRealizer = realizer;
    setFocusable(false);
    setOpaque(true);

    myHeader = new DiagramNodeHeaderComponent(builder, node);
    myHeader.setFont(colorManager.getNodeHeaderFont(builder));

    myNodeBodyComponent = new DiagramNodeBodyComponent(myNode, builder);
    myNodeBodyComponent.setFont(colorManager.getNodeBodyFont());

    // Stacks children top-down with no gaps, stretching them to full width but not to full height.
    myBody = new CellRendererPanel(new VerticalFlowLayout(0, 0, 0, true, false));
    myBody.setBorder(JBUI.Borders.empty());
    myBody.setOpaque(true);
    myBody.add(myNodeBodyComponent);
    // The handler reads myBuilder's presentation model, so myBuilder must be assigned before this
    // line.
    myRenderCacheHandler = new MyRenderCacheHandler(this);

    // Must exist before switchHeaderSeparator and createBorder below, which take the separator
    // color from it.
    myColorManager = new MyColorManager();

    // The header gets a bottom separator only when the body list has items; it uses the unselected
    // color at construction.
    switchHeaderSeparator(myNodeBodyComponent.getModel().getSize() > 0, false);

    // The initial border assumes zoom 1; it is rebuilt with the real zoom when selection changes
    // and before each render into the cache.
    setBorder(createBorder(false, 1));

    setLayout(new BorderLayout(0, 0));
    add(myHeader, BorderLayout.NORTH);
    if (myBody.getComponentCount() > 0) {
      add(myBody, BorderLayout.CENTER);
    }
    // Applies DiagramContainerUi's no-background setting to the JComponents found in this
    // container's tree.
    for (JComponent c : UIUtil.uiTraverser(this).filter(JComponent.class)) {
      DiagramContainerUi.getInstance().paintNoBackground(c);
    }
  }

  @Override
  public boolean isShowing() {
    // Visibility is taken from the node's realizer in the graph, not from the Swing parent chain.
    return myBuilder.getGraph().getRealizer(myBuilder.getNode(myNode)).isVisible();
  }

  /**
   * Holds a cached image, or null when the node was too large to cache, together with the
   * modification stamp it was rendered at.
   */
  @SuppressWarnings("InstanceVariableNamingConvention")
  private static final class PairObjLong<V> {
    V data;
    long stamp;

    private PairObjLong(V data, long stamp) {
      this.data = data;
      this.stamp = stamp;
    }
  }

  /**
   * Every lookup goes through the provider's color manager at call time, so scheme changes show up
   * on the next paint.
   */
  private final class MyColorManager {
    @Nullable
    private Color getHeaderForcedBackgroundColor(@NotNull Object element) {
      final DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
      // A null result means the header has no forced background; print mode always gives null.
      return GraphExportService.getInstance().isPrintMode()
             ? null
             : colorManager.getNodeHeaderBackground(myBuilder, myNode, element);
    }

    private @NotNull Color getHeaderForegroundColor(@NotNull Object element) {
      // Outside print mode, the status color of the element's file overrides the scheme's default
      // foreground.
      Color headerFgOverrideColor = GraphExportService.getInstance().isPrintMode() ? null : getFileTabForeground(element);
      final Color headerFgColor = headerFgOverrideColor != null
                                  ? headerFgOverrideColor
                                  : myBuilder.getColorScheme().getDefaultForeground();
      final Color headerBgColor = getHeaderForcedBackgroundColor(element);
      //noinspection ConstantConditions
      if (headerBgColor != null && !ColorUtil.areContrasting(headerBgColor, headerFgColor)) {
        final Color defaultFgColor = EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground();
        if (ColorUtil.areContrasting(headerBgColor, defaultFgColor)) {
          return defaultFgColor;
        }
      }
      return headerFgColor;
    }

    @Nullable
    private Color getFileTabForeground(@NotNull Object element) {
      // Only a valid PSI element can yield a file; any other element, or one without a virtual
      // file, gives null.
      VirtualFile file = element instanceof PsiElement && ((PsiElement)element).isValid()
                         ? PsiUtilCore.getVirtualFile((PsiElement)element)
                         : null;
      if (file == null) {
        return null;
      }
      else {
        return FileStatusManager.getInstance(((PsiElement)element).getProject()).getStatus(file).getColor();
      }
    }

    private @Nullable Color getBodyBackgroundColor(@NotNull Object element) {
      DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
      return GraphExportService.getInstance().isPrintMode()
             ? null
             : colorManager.getNodeBackground(myBuilder, myNode, element, false);
    }

    /**
     * Shared by the header separator and the node border.
     */
    private @NotNull Color getSeparatorColor(boolean isSelected) {
      final DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
      return colorManager.getNodeBorderColor(myBuilder, myNode, isSelected);
    }

    private @NotNull AlphaComposite getShadingComposite(@NotNull Object element) {
      Color headerBgColor = getHeaderForcedBackgroundColor(element);
      final Color bg = (headerBgColor != null) ? headerBgColor
                                               : myBuilder.getColorScheme().getDefaultBackground();
      // Uses alpha 0.7 over a dark background and 0.5 over a light one, judged on the forced
      // header background or, failing that, the scheme default.
      return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ColorUtil.isDark(bg) ? 0.7f : 0.5f);
    }
  }

  /**
   * Caches a bitmap of the owning container rendered at the builder's zoom and redraws it scaled
   * back by 1/zoom. getRenderCache validates an entry against a stamp taken from the view and zoom
   * trackers. paint handles the magnifier case, volatile-image validation and lost contents, and
   * falls back to direct painting when no bitmap exists. Before the first bitmap is created, paint
   * must record the device configuration; otherwise createRenderCache falls back to the default
   * screen.
   */
  private static final class MyRenderCacheHandler {
    private final @NotNull DiagramNodeContainer myOwner;
    private final @NotNull ModificationTracker myViewModTracker;
    private final @NotNull ModificationTracker myZoomModTracker;
    private @Nullable GraphicsConfiguration myLastGraphicsConfiguration;
    /**
     * Static, so all containers share it. Keys are compared by identity and held weakly, so an
     * entry goes away once its realizer is collected.
     */
    private static final @NotNull Map<Object, PairObjLong<@Nullable Image>> OUR_CACHES =
      CollectionFactory.createWeakIdentityMap(20, 0.8f);

    MyRenderCacheHandler(final @NotNull DiagramNodeContainer owner) {
      myOwner = owner;
      myViewModTracker = owner.myBuilder.getPresentationModel().getModificationTrackerOfViewUpdates();
      // With no zoom tracker, a private tracker is used that nothing here increments, so zoom then
      // adds nothing to the stamp.
      myZoomModTracker = Objects.requireNonNullElseGet(owner.myBuilder.getPresentationModel().getModificationTrackerOfZoomChanged(),
                                                       () -> new SimpleModificationTracker());
    }

    private Object getRenderCacheKey() {
      // Prefers the realizer given to the constructor; otherwise it looks up the node's current
      // realizer in the graph.
      final NodeRealizer realizer = myOwner.myNodeRealizer != null
                                    ? myOwner.myNodeRealizer
                                    : myOwner.myBuilder.getGraph().getRealizer(myOwner.myBuilder.getNode(myOwner.myNode));
      return GraphManager.getGraphManager().unwrap(realizer);
    }

    private void invalidateRenderCache() {
      OUR_CACHES.remove(getRenderCacheKey());
    }

    private void checkRenderCacheInvalidationMark() {
      if (Boolean.TRUE == myOwner.myNode.getUserData(RENDER_CACHE_INVALIDATION_MARK_KEY)) {
        invalidateRenderCache();
        myOwner.myNode.putUserData(RENDER_CACHE_INVALIDATION_MARK_KEY, null);
      }
    }

    @SuppressWarnings("GraphicsUseContext")
    private @Nullable Image getRenderCache(final double currentViewportScale) {
      // Example: a view count of 5 and a zoom count of 3 give stamp 8; an entry stored at any
      // other stamp is re-rendered.
      long currentModStamp = myViewModTracker.getModificationCount() + myZoomModTracker.getModificationCount();

      Object renderCacheKey = getRenderCacheKey();
      // Runs before computeIfAbsent, so a marked entry is removed first and then rebuilt as a
      // miss.
      checkRenderCacheInvalidationMark();
      Image renderCache;
      // On a miss, the bitmap is rendered inside computeIfAbsent with the current stamp, so the
      // check below finds the stamps equal.
      PairObjLong<Image> cache = OUR_CACHES.computeIfAbsent(renderCacheKey,
                                                            __ -> new PairObjLong<>(
                                                              computeUpToDateCacheIfPossible(currentViewportScale),
                                                              currentModStamp));
      // Stale entry: the old image's resources are flushed, a new bitmap is rendered, and the map
      // entry is replaced.
      if (cache.stamp != currentModStamp) {
        if (cache.data != null) cache.data.flush();
        renderCache = computeUpToDateCacheIfPossible(currentViewportScale);
        OUR_CACHES.put(renderCacheKey, new PairObjLong<>(renderCache, currentModStamp));
      }
      else {
        renderCache = cache.data;
      }
      return renderCache;
    }

    private static boolean areEqual(double a, double b) {
      // With a tolerance of 0.01, scales 1.004 and 1.0 count as equal, while 1.02 and 1.0 do not.
      return Math.abs(a - b) < 0.01;
    }

    // Rounds up and adds a two-pixel margin
    private static int ceil(double value) {
      // For 99.2 this gives 100 + 2 = 102.
      return PaintUtil.RoundingMode.CEIL.round(value) + 2;
    }

    @SuppressWarnings({"LocalMutableNeverWritten", "resource", "GraphicsUseContext"})
    public void paint(@NotNull Graphics2D g) {
      // Recorded so that new cache images are created for this device and volatile images are
      // validated against it.
      myLastGraphicsConfiguration = g.getDeviceConfiguration();
      final Rectangle origClip = g.getClipBounds();
      // The clip grows to the rounded-up size plus two pixels; the original clip is restored at
      // the end.
      g.setClip(origClip.x, origClip.y, ceil(origClip.getWidth()), ceil(origClip.getHeight()));

      final AffineTransform currTransform = g.getTransform();
      assert areEqual(currTransform.getScaleX(), currTransform.getScaleY());
      double viewportScale = myOwner.myBuilder.getZoom();
      // The cache is rendered at the builder zoom. A transform scale that matches neither the zoom
      // nor the zoom times the system scale (for example zoom 1, system scale 2, transform 3)
      // would show the bitmap at the wrong resolution.
      if (myOwner.myBuilder.getGraphBuilder().getActiveMode() instanceof MagnifierViewMode &&
          !areEqual(currTransform.getScaleX(), viewportScale) &&
          !areEqual(currTransform.getScaleX(), viewportScale * JBUIScale.sysScale(myLastGraphicsConfiguration))) {
        // Inside the magnifier the node is painted directly, without the render cache
        myOwner.doPaintComponent(g);
        return;
      }

      Image renderCache = getRenderCache(viewportScale);
      // The body repeats while a volatile cache reports lost contents after drawing; other images
      // pass through once.
      do {
        // Non-volatile images count as IMAGE_OK. An incompatible image is rebuilt for the current
        // configuration; a restored one keeps its surface but must be refilled.
        switch (renderCache instanceof VolatileImage ? ((VolatileImage)renderCache).validate(myLastGraphicsConfiguration)
                                                     : VolatileImage.IMAGE_OK) {
          case VolatileImage.IMAGE_INCOMPATIBLE -> {
            renderCache.flush();
            renderCache = computeUpToDateCacheIfPossible(viewportScale);
          }
          case VolatileImage.IMAGE_RESTORED -> fillRenderCache(viewportScale, renderCache);
        }

        // Null when the node is too large to cache, so it is painted directly.
        if (renderCache == null) {
          myOwner.doPaintComponent(g);
          return;
        }

        // The bitmap is already at zoom scale, so the zoom is undone before drawing. At zoom 2, a
        // 50x30 node has a 102x62 bitmap drawn at half scale; the transform is then restored.
        g.scale(1 / viewportScale, 1 / viewportScale);
        JBHiDPIVolatileImage.drawImage(g, renderCache, 0, 0, null);
        g.setTransform(currTransform);
      }
      while (renderCache instanceof VolatileImage && ((VolatileImage)renderCache).contentsLost());

      g.setClip(origClip);
    }

    private @Nullable Image computeUpToDateCacheIfPossible(double viewportScale) {
      // The border is rebuilt for this zoom and the layout is refreshed before the size is
      // measured.
      myOwner.beforeRenderingToCache(viewportScale);
      myOwner.forceInvalidate();

      // A 120x80 node at zoom 1.5 gives 182x122; when the product is over the registry limit the
      // result stays null.
      int widthScaled = ceil(myOwner.getWidth() * viewportScale);
      int heightScaled = ceil(myOwner.getHeight() * viewportScale);
      Image result = null;

      if (!isTooLargeToCache(widthScaled, heightScaled)) {
        result = createRenderCache(widthScaled, heightScaled, myLastGraphicsConfiguration);
        fillRenderCache(viewportScale, result);
      }

      return result;
    }

    private static boolean isTooLargeToCache(int width, int height) {
      // The 182x122 example gives 22204, which is compared against the registry value.
      return width * height > Registry.intValue(MAX_NODE_SIZE_TO_CACHE_REGKEY);
    }

    private static @NotNull Image createRenderCache(int widthScaled,
                                                    int heightScaled,
                                                    @Nullable GraphicsConfiguration cfg) {
      //noinspection resource
      if (cfg == null) {
        // Falls back to the default screen's configuration when paint has not recorded one yet.
        cfg = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
      }
      Image image;
      if (Registry.is(DO_USE_VOLATILE_IMAGES_REGKEY)) {
        // An opaque volatile image at scale factor 1 that rounds sizes up.
        image = new JBHiDPIVolatileImage(cfg, widthScaled, heightScaled, Transparency.OPAQUE, 1f, PaintUtil.RoundingMode.CEIL);
      }
      else {
        image = ImageUtil.createImage(cfg, widthScaled, heightScaled, Transparency.OPAQUE);
      }
      return image;
    }

    private void fillRenderCache(double viewportScale, @NotNull Image image) {
      //noinspection resource
      if (image instanceof VolatileImage) ((VolatileImage)image).validate(myLastGraphicsConfiguration);
      //noinspection UndesirableClassUsage
      final Graphics2D gg = (Graphics2D)image.getGraphics();
      try {
        gg.setColor(myOwner.myBuilder.getColorScheme().getDefaultBackground());
        // The image is opaque, so its full real pixel size is first filled with the scheme
        // background; then drawing is scaled to zoom.
        gg.fillRect(0, 0, ImageUtil.getRealWidth(image), ImageUtil.getRealHeight(image));
        gg.scale(viewportScale, viewportScale);
        myOwner.doPaintComponent(gg);
      }
      finally {
        gg.dispose();
      }
    }
  }

  public @NotNull JPanel getHeader() {
    return myHeader;
  }

  public @NotNull JPanel getBody() {
    return myBody;
  }

  public @NotNull DiagramNodeBodyComponent getNodeBodyComponent() {
    return myNodeBodyComponent;
  }

  public @NotNull DiagramNode<?> getNode() {
    return myNode;
  }

  public void switchHeaderSeparator(boolean on, boolean isSelected) {
    // On: a one-pixel bottom line in the separator color. Off: an empty border.
    myHeader.setBorder(on ?
                       new CustomLineBorder(myColorManager.getSeparatorColor(isSelected), 0, 0, 1, 0) :
                       JBUI.Borders.empty());
  }

  @Override
  public Dimension getMinimumSize() {
    // The minimum size is the header's alone, so the body does not count toward it.
    return myHeader.getMinimumSize();
  }

  @Override
  public void paint(Graphics g) {
    final Graphics2D g2D = (Graphics2D)g;
    // Shading applies only when the node's selection user data is explicitly FALSE; null or TRUE
    // paints at full opacity.
    if (isShadingNeeded()) {
      g2D.setComposite(myColorManager.getShadingComposite(myNode.getIdentifyingElement()));
    }
    // The x scale of the current transform serves as the zoom when the border is rebuilt.
    updateIfSelectionChanged(((Graphics2D)g).getTransform().getScaleX());
    // Direct painting is also used while hot-spot mode is active on this selected node, during
    // zoom animation, for cell editors, and when the cache is disabled in the registry.
    if (GraphExportService.getInstance().isPrintMode()
        || GraphExportService.getInstance().isExportMode()
        || isHotSpotModeActiveForThisNode()
        || GraphAnimationService.getInstance().isAnimationChangingZoomPerformingNow()
        || UIUtil.isPrinting(g)
        || Boolean.TRUE.equals(getClientProperty("cell.editor"))
        || !Registry.is(DO_USE_RENDER_CACHE_REGKEY)) {
      // No caching when printing or exporting, otherwise text would end up rendered as a bitmap
      doPaintComponent(g2D);
    }
    else {
      myRenderCacheHandler.paint(g2D);
    }
  }

  private boolean isHotSpotModeActiveForThisNode() {
    ViewMode hotSpotMode = myBuilder.getGraphBuilder().getEditMode().getHotSpotMode();
    return hotSpotMode.isActive() && DiagramSelectionService.getInstance().isSelected(myBuilder, myNode);
  }

  void invalidateRenderCacheForCurrentRealizer() {
    // Drops only the entry keyed by this container's realizer.
    myRenderCacheHandler.invalidateRenderCache();
  }

  @SuppressWarnings("UnusedReturnValue")
  void invalidateRenderCacheForAllRealizersOfThisNode() {
    // Only sets the mark; the entry is removed lazily at the next cache lookup.
    myNode.putUserData(RENDER_CACHE_INVALIDATION_MARK_KEY, true);
  }

  private void updateIfSelectionChanged(final double viewportScale) {
    boolean isCurrentlySelected = myBuilder.getGraph().isSelected(myBuilder.getNode(myNode));

    // Selection changes the border color, so the cached bitmap is dropped and the border is
    // rebuilt.
    if (myIsSelected != isCurrentlySelected) {
      myIsSelected = isCurrentlySelected;
      myRenderCacheHandler.invalidateRenderCache();
      setBorder(createBorder(isCurrentlySelected, viewportScale));
    }
  }

  private void beforeRenderingToCache(final double viewportScale) {
    setBorder(createBorder(myIsSelected, viewportScale));
  }

  @SuppressWarnings("BoundedWildcard")
  private void doPaintComponent(@NotNull Graphics2D g) {
    // Colors are recomputed from the identifying element on every paint, so file status and scheme
    // changes show without a new container.
    final Object element = myNode.getIdentifyingElement();
    myHeader.setForeground(myColorManager.getHeaderForegroundColor(element));
    myHeader.setForcedBackground(myColorManager.getHeaderForcedBackgroundColor(element));

    switchHeaderSeparator(myNodeBodyComponent.getModel().getSize() > 0, myIsSelected);
    // Revalidated after the separator border may have changed, so the header layout accounts for
    // its inset.
    myHeader.validate();

    myBody.setForcedBackground(myColorManager.getBodyBackgroundColor(element));
    myNodeBodyComponent.setBackground(myColorManager.getBodyBackgroundColor(element));
    super.paint(g);
    // The border is painted after the children so it lies on top of them.
    paintBorder(g);
  }

  @SuppressWarnings("InstanceVariableMayNotBeInitializedByReadObject")
  private static final class MyBorder implements Border {
    private final @NotNull Color myColor;
    private final int myThickness;
    private @NotNull Insets myInsets = JBInsets.emptyInsets();

    MyBorder(@NotNull Color color, int thickness) {
      myColor = color;
      myThickness = thickness;
    }

    @SuppressWarnings("GraphicsUseContext")
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      g.setColor(myColor);
      for (int i = 0; i < myThickness; i++) {
        g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
      }
    }

    private void setInsets(@NotNull Insets insets) {
      myInsets = insets;
    }

    @Override
    public Insets getBorderInsets(Component c) {
      return myInsets;
    }

    @Override
    public boolean isBorderOpaque() {
      return true;
    }
  }

  private @NotNull Border createBorder(boolean isSelected, final double scale) {
    // The base thickness is one scaled pixel, or two in print mode or when the node has permanent
    // highlighting.
    final int baseThickness =
      !GraphExportService.getInstance().isPrintMode() && DiagramSelectionService.getInstance().getPermanentHighlighting(myBuilder, myNode) == null
      ? JBUI.scale(1)
      : JBUI.scale(2);
    // The border gets thicker as the zoom drops, so that it stays visible once the node is scaled down
    final int thickness = Math.max(
      (int)Math.ceil((double)baseThickness/(2*scale)),
      baseThickness);
    Color borderColor = myColorManager.getSeparatorColor(isSelected);
    MyBorder retval = new MyBorder(borderColor, GraphExportService.getInstance().isPrintMode() ? baseThickness : thickness);
    // Insets are one pixel only when the body list has items; otherwise there are none.
    retval.setInsets(myNodeBodyComponent.getModel().getSize() > 0 ? JBUI.insets(1) : JBInsets.emptyInsets());
    return retval;
  }

  private boolean isShadingNeeded() {
    return Boolean.FALSE.equals(myNode.getUserData(DiagramNode.SELECTED_NODE_KEY));
  }
}
