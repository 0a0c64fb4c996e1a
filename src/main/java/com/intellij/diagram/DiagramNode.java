/*
 * Represents one diagram node, tied to the domain element that identifies it and the provider that
 * created it. It carries user data and supplies a tooltip, an icon, labels and a styled title.
 */
package com.intellij.diagram;

import com.intellij.openapi.graph.view.NodeLabel;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramNode<T> extends UserDataHolder, Iconable {
  /**
   * User-data key for a Boolean flag that marks a node as selected.
   */
  @NotNull Key<Boolean> SELECTED_NODE_KEY = Key.create("SELECTED_NODE_KEY");

  @NotNull
  T getIdentifyingElement();

  @NotNull
  DiagramProvider<T> getProvider();

  @Nullable
  @Nls
  String getTooltip();

  @NotNull
  default List<NodeLabel> getLabels() {
    return Collections.emptyList();
  }

  @Nullable
  Icon getIcon();

  @Override
  default @Nullable Icon getIcon(int flags) {
    // Icon flags are ignored, so every flag combination returns the same icon.
    return getIcon();
  }

  default @Nullable SimpleColoredText getIconAsText() {
      return null;
  }

  default @Nullable SimpleColoredText getPresentableTitle() {
    DiagramElementManager<T> elementManager = getProvider().getElementManager();
    T element = getIdentifyingElement();
    // Uses the builder-less getElementTitle, so builder-specific titles are not applied here;
    // DiagramNodeBase passes a builder instead when it has one.
    @Nls String presentableName = elementManager.getElementTitle(element);
    int textStyle = elementManager instanceof AbstractDiagramElementManager ? ((AbstractDiagramElementManager)elementManager).getTitleAttributes(element) :  0;
    // Style 0 (plain) is used unless the manager is an AbstractDiagramElementManager; a null title
    // gives null.
    return presentableName != null ? new SimpleColoredText(presentableName, new SimpleTextAttributes(textStyle, null)) : null;
  }
}
