/*
 * Keeps one tree layout per place key, holding a scroll position and the selected paths, in the
 * project workspace, and converts the layouts to and from XML. Callers add layouts keyed by place;
 * a later add for the same place replaces the earlier entry. getState writes one layout element
 * per entry in map order. loadState clears the map and rebuilds it from those elements, dropping
 * any element without a usable place. getInstance returns the project-level service.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored in the project's workspace file, so the layouts are per user rather than shared with the
 * project.
 */
@State(name = "JsbtTreeLayoutManager", storages = @Storage(value = StoragePathMacros.WORKSPACE_FILE)
)
public class JsbtTreeLayoutManager implements PersistentStateComponent<Element> {

  private static final String LAYOUTS = "layouts";
  private static final String LAYOUT = "layout";
  private static final String PLACE = "place";
  private static final String SCROLL_VIEW_POSITION = "scroll-view-position";
  private static final String X = "x";
  private static final String Y = "y";
  private static final String SELECTED_PATHS = "selected-paths";
  private static final String PATH = "path";
  private static final String ID = "id";

  /**
   * A LinkedHashMap keeps the insertion order, so layouts are written in a stable order. Re-adding
   * an existing place keeps that place's original position.
   */
  @NotNull
  private final Map<String, JsbtTreeLayout> myMap = new LinkedHashMap<>();


  @Nullable
  public JsbtTreeLayout getLayout(@NotNull String layoutPlace) {
    return myMap.get(layoutPlace);
  }

  public void add(@NotNull JsbtTreeLayout layout) {
    myMap.put(layout.getPlace(), layout);
  }

  @Override
  @Nullable
  public Element getState() {
    // Returning null when there are no layouts means nothing is written for this component.
    if (myMap.isEmpty()) {
      return null;
    }

    Element element = new Element(LAYOUTS);
    for (JsbtTreeLayout layout : myMap.values()) {
      element.addContent(toXml(layout));
    }
    return element;
  }

  @NotNull
  private static Element toXml(@NotNull JsbtTreeLayout layout) {
    Element element = new Element(LAYOUT);

    element.setAttribute(PLACE, layout.getPlace());

    Point position = layout.getScrollPaneViewPosition();
    // A missing position is simply omitted, and toPoint reads the absent element back as null.
    if (position != null) {
      Element scrollPaneViewPositionElement = new Element(SCROLL_VIEW_POSITION);
      scrollPaneViewPositionElement.setAttribute(X, String.valueOf(position.x));
      scrollPaneViewPositionElement.setAttribute(Y, String.valueOf(position.y));
      element.addContent(scrollPaneViewPositionElement);
    }

    List<JsbtPersistentPath> selectedPaths = layout.getSelectedPaths();
    // An empty selection writes no selected-paths element, and parseSelectedPaths turns the
    // missing element back into an empty list.
    if (!selectedPaths.isEmpty()) {
      Element selectedPathsElement = new Element(SELECTED_PATHS);
      for (JsbtPersistentPath path : selectedPaths) {
        Element selectedPathElement = new Element(PATH);
        // Each id becomes its own child element with a value attribute, in list order, so a path
        // reads back with its ids in the same order.
        JDOMExternalizerUtil.addChildrenWithValueAttribute(selectedPathElement, ID, path.getIds());
        selectedPathsElement.addContent(selectedPathElement);
      }
      element.addContent(selectedPathsElement);
    }

    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Clearing first ensures that layouts absent from the stored state do not survive a reload.
    myMap.clear();
    List<Element> layouts = state.getChildren(LAYOUT);
    for (Element child : layouts) {
      JsbtTreeLayout layout = fromXml(child);
      if (layout != null) {
        add(layout);
      }
    }
  }

  @Nullable
  private static JsbtTreeLayout fromXml(@NotNull Element element) {
    String place = element.getAttributeValue(PLACE);
    // A place attribute that is missing, empty or only whitespace causes the whole layout to be
    // skipped.
    if (StringUtil.isEmptyOrSpaces(place)) {
      return null;
    }

    Point position = toPoint(element.getChild(SCROLL_VIEW_POSITION));
    List<JsbtPersistentPath> selectedPaths = parseSelectedPaths(element.getChild(SELECTED_PATHS));
    return new JsbtTreeLayout(place, position, selectedPaths);
  }

  @Nullable
  private static Point toPoint(@Nullable Element scrollPaneViewPositionElement) {
    if (scrollPaneViewPositionElement != null) {
      // Missing or non-numeric coordinates parse to -1. For example, x="12" with y="abc" gives y =
      // -1, so the result is null. A stored negative value is rejected the same way.
      int x = StringUtil.parseInt(scrollPaneViewPositionElement.getAttributeValue(X), -1);
      int y = StringUtil.parseInt(scrollPaneViewPositionElement.getAttributeValue(Y), -1);
      if (x >= 0 && y >= 0) {
        return new Point(x, y);
      }
    }
    return null;
  }

  @NotNull
  private static List<JsbtPersistentPath> parseSelectedPaths(@Nullable Element pathsElement) {
    if (pathsElement == null) {
      return Collections.emptyList();
    }
    List<Element> pathElements = pathsElement.getChildren(PATH);
    List<JsbtPersistentPath> paths = new ArrayList<>();
    for (Element pathElement : pathElements) {
      // A path element with no id children still yields a path, with an empty id list.
      List<String> ids = JDOMExternalizerUtil.getChildrenValueAttributes(pathElement, ID);
      paths.add(new JsbtPersistentPath(ids));
    }
    return paths;
  }
  @NotNull
  public static JsbtTreeLayoutManager getInstance(@NotNull Project project) {
    return project.getService(JsbtTreeLayoutManager.class);
  }
}
