/*
 * An application-level service whose public fields are the saved diagram settings. The platform
 * stores the object itself as its state, and a loaded state is copied back into these fields. The
 * getters and setters only read and write those fields. isEnabledByDefault combines the defaults a
 * provider declares with the per-provider switch list in categories to decide whether a category
 * or extra setting is on.
 */
package com.intellij.diagram.settings;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The diagram settings of the application. {@link #categories} keeps, per provider id, the names of the
 * categories and settings switched away from their default, joined with ';'.
 */
@Service(Service.Level.APP)
@State(name = "UmlConfiguration", storages = @Storage("uml.xml"))
public final class DiagramConfiguration implements PersistentStateComponent<DiagramConfiguration> {
  /**
   * Keyed by provider id; a value such as "A;B" lists the names whose state is the opposite of
   * their default.
   */
  public Map<String, String> categories = new HashMap<>();
  public String defaultScope = "All";
  public DiagramNodeItemStyle diagramNodeItemStyle = DiagramNodeItemStyle.PLAIN;
  public int shortenNodeItemOnLength = 64;
  public boolean showGridByDefault = false;
  public boolean animationsEnabled = true;
  public boolean nodeItemSyntaxHighlighting = true;
  public DiagramLayout defaultLayout = DiagramLayout.getDefault();
  public DiagramLayoutOnCategorySwitch layoutOnCategorySwitch = DiagramLayoutOnCategorySwitch.WITH_LIGHT_LAYOUTER;
  public int layoutAnimationDurationMillis = 450;
  public boolean fitContentAfterLayout = false;
  public boolean relayoutOnNewElements = true;

  public static @NotNull DiagramConfiguration getInstance() {
    // The one shared instance held by the application's service container.
    return ApplicationManager.getApplication().getService(DiagramConfiguration.class);
  }

  @Override
  public @NotNull DiagramConfiguration getState() {
    // The live object is its own state, so whatever the fields hold when saving is what gets
    // written.
    return this;
  }

  @Override
  public void loadState(@NotNull DiagramConfiguration state) {
    // Copies the loaded values into this object, so existing references to the instance stay
    // valid.
    XmlSerializerUtil.copyBean(state, this);
  }

  /**
   * Whether the named category (or provider setting) is on: its default, flipped when it is listed
   * for the provider in {@link #categories}.
   */
  public boolean isEnabledByDefault(@NotNull DiagramProvider<?> provider, @NotNull String name) {
    // A name found neither among the categories nor among the extra settings counts as off by
    // default.
    boolean defaultValue = false;
    for (DiagramCategory category : provider.getAllContentCategories()) {
      if (category.getName().equals(name)) {
        defaultValue = category.isEnabledByDefault();
        // The first category with that name decides.
        break;
      }
    }
    for (DiagramConfigGroup group : provider.getExtras().getAdditionalDiagramSettings()) {
      for (DiagramConfigElement element : group.getElements()) {
        // No break here: among extra settings the last match wins, and any match overrides a
        // category default.
        if (element.getName().equals(name)) defaultValue = element.isChecked();
      }
    }
    String switched = categories.get(provider.getID());
    // Names must match whole after splitting on ';'. Stored "A;B" switches "A" but not "AB", and a
    // provider with no entry has nothing switched.
    boolean isSwitched = switched != null && Arrays.asList(switched.split(";")).contains(name);
    // Acts as exclusive or: a default of true that is listed gives false, and a default of false
    // that is listed gives true.
    return defaultValue != isSwitched;
  }

  public String getDefaultScope() {
    return defaultScope;
  }

  public void setDefaultScope(String scope) {
    defaultScope = scope;
  }

  public DiagramNodeItemStyle getDiagramNodeItemStyle() {
    return diagramNodeItemStyle;
  }

  public void setDiagramNodeItemStyle(@NotNull DiagramNodeItemStyle style) {
    diagramNodeItemStyle = style;
  }

  public int getShortenNodeItemOnLength() {
    return shortenNodeItemOnLength;
  }

  public void setShortenNodeItemOnLength(int length) {
    shortenNodeItemOnLength = length;
  }

  public boolean doShowGridByDefault() {
    return showGridByDefault;
  }

  public void setDoShowGridByDefault(boolean showGrid) {
    showGridByDefault = showGrid;
  }

  public boolean isAnimationsEnabled() {
    return animationsEnabled;
  }

  public void setAnimationsEnabled(boolean enabled) {
    animationsEnabled = enabled;
  }

  public boolean doNodeItemSyntaxHighlighting() {
    return nodeItemSyntaxHighlighting;
  }

  public void setDoNodeItemSyntaxHighlighting(boolean highlighting) {
    nodeItemSyntaxHighlighting = highlighting;
  }

  public DiagramLayout getDefaultLayout() {
    return defaultLayout;
  }

  public void setDefaultLayout(DiagramLayout layout) {
    defaultLayout = layout;
  }

  public DiagramLayoutOnCategorySwitch getLayoutOnCategorySwitch() {
    return layoutOnCategorySwitch;
  }

  public void setLayoutOnCategorySwitch(@NotNull DiagramLayoutOnCategorySwitch layoutOnCategorySwitch) {
    this.layoutOnCategorySwitch = layoutOnCategorySwitch;
  }

  public int getLayoutAnimationDurationMillis() {
    return layoutAnimationDurationMillis;
  }

  public void setLayoutAnimationDurationMillis(int millis) {
    layoutAnimationDurationMillis = millis;
  }

  public boolean doFitContentAfterLayout() {
    return fitContentAfterLayout;
  }

  public void setDoFitContentAfterLayout(boolean fitContent) {
    fitContentAfterLayout = fitContent;
  }

  public boolean doRelayoutOnNewElements() {
    return relayoutOnNewElements;
  }

  public void setDoRelayoutOnNewElements(boolean relayout) {
    relayoutOnNewElements = relayout;
  }
}
