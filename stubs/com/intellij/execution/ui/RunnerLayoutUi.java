// Stand-in for the host platform's RunnerLayoutUi: the tabs of a run or debug window; tabs are kept in a list.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.impl.ContentImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Keeps tabs as parallel lists of contents and ids, each id taken from createContent or else the
 * display name. The icon, focus component, tab id, grid place and minimized flag are ignored, and
 * selectAndFocus only reports DONE for a content it holds, without selecting or focusing it as the
 * platform does.
 */
public class RunnerLayoutUi {
  private final List<Content> myContents = new ArrayList<>();
  private final List<String> myIds = new ArrayList<>();
  private final Map<Content, String> myPendingIds = new HashMap<>();
  private com.intellij.ui.content.ContentManager myContentManager;

  public @NotNull Content createContent(@NotNull String contentId, @NotNull JComponent component, @NotNull String displayName,
                                        @Nullable Icon icon, @Nullable JComponent toFocus) {
    Content content = new ContentImpl(component, displayName, false);
    myPendingIds.put(content, contentId);
    return content;
  }

  public @NotNull Content addContent(@NotNull Content content, int defaultTabId, @NotNull PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    myContents.add(content);
    myIds.add(myPendingIds.getOrDefault(content, content.getDisplayName()));
    if (myContentManager != null) myContentManager.addContent(content);
    return content;
  }

  public @NotNull Content addContent(@NotNull Content content) {
    return addContent(content, 0, PlaceInGrid.center, false);
  }

  public @Nullable Content findContent(@NotNull String contentId) {
    int index = myIds.indexOf(contentId);
    return index < 0 ? null : myContents.get(index);
  }

  public @NotNull ActionCallback selectAndFocus(@Nullable Content content, boolean requestFocus, boolean forced) {
    return content != null && myContents.contains(content) ? ActionCallback.DONE : ActionCallback.REJECTED;
  }

  public Content @NotNull [] getContents() {
    return myContents.toArray(new Content[0]);
  }

  /** The run window's component: a toolbar row and the tabs, one for each content added. */
  public @NotNull JComponent getComponent() {
    com.intellij.execution.ui.layout.impl.JBRunnerTabs tabs = new com.intellij.execution.ui.layout.impl.JBRunnerTabs();
    for (Content content : myContents) {
      tabs.addTab(new com.intellij.ui.tabs.TabInfo(content.getComponent()));
    }
    javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
    panel.add(new javax.swing.JPanel(), java.awt.BorderLayout.NORTH);
    panel.add(tabs, java.awt.BorderLayout.CENTER);
    javax.swing.JPanel component = new javax.swing.JPanel(new java.awt.BorderLayout());
    component.add(panel, java.awt.BorderLayout.CENTER);
    return component;
  }

  /** The tabs as a content manager: a tab removed there leaves this window too. */
  public @NotNull com.intellij.ui.content.ContentManager getContentManager() {
    if (myContentManager == null) {
      myContentManager = new com.intellij.ui.content.impl.ContentManagerImpl(new com.intellij.ui.content.ContentUI() {
      }, true, null);
      for (Content content : myContents) myContentManager.addContent(content);
      myContentManager.addContentManagerListener(new com.intellij.ui.content.ContentManagerListener() {
        @Override
        public void contentRemoved(@NotNull com.intellij.ui.content.ContentManagerEvent event) {
          int index = myContents.indexOf(event.getContent());
          if (index >= 0) {
            myContents.remove(index);
            myIds.remove(index);
          }
        }
      });
    }
    return myContentManager;
  }

  public static class Factory {
    public static @NotNull Factory getInstance(@NotNull com.intellij.openapi.project.Project project) {
      return new Factory();
    }

    public @NotNull RunnerLayoutUi create(@NotNull String runnerId, @NotNull String runnerTitle, @NotNull String sessionName,
                                          @NotNull com.intellij.openapi.Disposable parent) {
      return new com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl();
    }
  }
}
