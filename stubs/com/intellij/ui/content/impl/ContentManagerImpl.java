// Stand-in for the host platform's ContentManagerImpl: tabs kept in order in a plain Swing tabbed pane, listeners told of changes.
package com.intellij.ui.content.impl;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManagerImpl implements ContentManager {
  private final JTabbedPane myTabs = new JTabbedPane();
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<DataProvider> myDataProviders = new CopyOnWriteArrayList<>();
  private Content mySelected;

  /**
   * This stub ignores all three arguments; the platform's ContentManagerImpl lays its tabs out
   * through contentUI and uses canCloseContents to decide whether tabs may close.
   */
  public ContentManagerImpl(@NotNull ContentUI contentUI, boolean canCloseContents, @Nullable Project project) {
  }

  /** Removes every tab. */
  @Override
  public void dispose() {
    for (Content content : new ArrayList<>(myContents)) removeContent(content, true);
  }

  /**
   * This stub always answers true; the platform's version answers false when the manager cannot
   * close contents or a tab is not closeable.
   */
  public boolean canCloseAllContents() {
    return true;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myTabs;
  }

  @Override
  public void addContent(@NotNull Content content) {
    addContent(content, myContents.size());
  }

  @Override
  public void addContent(@NotNull Content content, int order) {
    int index = order < 0 || order > myContents.size() ? myContents.size() : order;
    myContents.add(index, content);
    myTabs.insertTab(content.getDisplayName(), null, content.getComponent(), null, index);
    for (ContentManagerListener listener : myListeners) {
      listener.contentAdded(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add));
    }
  }

  /**
   * This stub never disposes the removed content, whatever dispose says; the platform disposes it
   * when dispose is true.
   */
  @Override
  public boolean removeContent(@NotNull Content content, boolean dispose) {
    int index = myContents.indexOf(content);
    if (index < 0) return false;
    myContents.remove(index);
    myTabs.removeTabAt(index);
    if (mySelected == content) mySelected = null;
    for (ContentManagerListener listener : myListeners) {
      listener.contentRemoved(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove));
    }
    return true;
  }

  @Override
  public @NotNull List<Content> getContentsList() {
    return new ArrayList<>(myContents);
  }

  @Override
  public int getIndexOfContent(@NotNull Content content) {
    return myContents.indexOf(content);
  }

  @Override
  public @Nullable Content getSelectedContent() {
    return mySelected;
  }

  @Override
  public void setSelectedContent(@NotNull Content content) {
    setSelectedContent(content, false);
  }

  /**
   * This stub ignores requestFocus; the platform moves the focus into the selected tab when it is
   * true.
   */
  @Override
  public void setSelectedContent(@NotNull Content content, boolean requestFocus) {
    int index = myContents.indexOf(content);
    if (index < 0) return;
    mySelected = content;
    myTabs.setSelectedIndex(index);
    for (ContentManagerListener listener : myListeners) {
      listener.selectionChanged(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add));
    }
  }

  @Override
  public boolean isSelected(@NotNull Content content) {
    return mySelected == content;
  }

  @Override
  public void addContentManagerListener(@NotNull ContentManagerListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDataProvider(@NotNull DataProvider provider) {
    myDataProviders.add(provider);
  }

  @Override
  public @NotNull ContentFactory getFactory() {
    return ContentImpl::new;
  }
}
