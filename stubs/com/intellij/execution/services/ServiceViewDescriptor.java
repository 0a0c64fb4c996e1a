// Stand-in for the Services view's ServiceViewDescriptor: how one node (or a contributor's root) is shown and what it offers.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.MouseEvent;
import java.util.List;

public interface ServiceViewDescriptor {
  @NotNull ItemPresentation getPresentation();

  default @Nullable String getId() {
    return null;
  }

  default @NotNull ItemPresentation getCustomPresentation(@NotNull ServiceViewOptions options, @NotNull ServiceViewItemState state) {
    return getPresentation();
  }

  default @Nullable JComponent getContentComponent() {
    return null;
  }

  default @Nullable ActionGroup getToolbarActions() {
    return null;
  }

  default @Nullable ActionGroup getPopupActions() {
    return null;
  }

  default @Nullable Navigatable getNavigatable() {
    return null;
  }

  default boolean handleDoubleClick(@NotNull MouseEvent event) {
    return false;
  }

  default void onNodeSelected(@NotNull List<Object> selectedServices) {
  }

  /** What removes the service when the user deletes its node, or null when it cannot be removed. */
  default @Nullable Runnable getRemover() {
    return null;
  }
}
