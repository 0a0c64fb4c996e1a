// Stand-in for the host platform's ContentManager: a set of tabs with one selected, shown in one component.
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface ContentManager extends com.intellij.openapi.Disposable {
  @NotNull JComponent getComponent();

  void addContent(@NotNull Content content);

  void addContent(@NotNull Content content, int order);

  boolean removeContent(@NotNull Content content, boolean dispose);

  @NotNull List<Content> getContentsList();

  int getIndexOfContent(@NotNull Content content);

  @Nullable Content getSelectedContent();

  void setSelectedContent(@NotNull Content content);

  void setSelectedContent(@NotNull Content content, boolean requestFocus);

  boolean isSelected(@NotNull Content content);

  /** Selects the tab; the callback is done once it is selected. */
  default @NotNull com.intellij.openapi.util.ActionCallback setSelectedContentCB(@NotNull Content content, boolean requestFocus, boolean forced) {
    setSelectedContent(content, requestFocus);
    return com.intellij.openapi.util.ActionCallback.DONE;
  }

  void addContentManagerListener(@NotNull ContentManagerListener listener);

  void addDataProvider(@NotNull DataProvider provider);

  @NotNull ContentFactory getFactory();

  /** The first tab of that display name. */
  default @Nullable Content findContent(@NotNull String displayName) {
    for (Content content : getContentsList()) {
      if (displayName.equals(content.getDisplayName())) return content;
    }
    return null;
  }
}
