/*
 * Shows a project's watcher settings as a searchable settings page backed by a lazily built
 * WatchersPanel. createComponent builds the panel once, and later calls reuse it. isModified,
 * apply and reset forward to the panel and do nothing until it exists. disposeUIResources drops
 * the panel, so the next createComponent builds a fresh one.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.config.ui.WatchersPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WatchersConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  public static final String CONFIGURABLE_ID = "watcher.settings";

  private final Project myProject;
  private WatchersPanel myPanel;

  public WatchersConfigurable(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public String getDisplayName() {
    return BackgroundTaskBundle.message("settings.name");
  }

  @Override
  @NotNull
  public String getId() {
    return CONFIGURABLE_ID;
  }

  @Override
  @Nullable
  public Runnable enableSearch(String option) {
    // An empty option would match every template name, so no search action is offered.
    if (option.isEmpty()) {
      return null;
    }
    // The popup is only offered while the panel is on screen. The first template whose name
    // contains the option, ignoring case, wins.
    if (myPanel != null && myPanel.getComponent().isShowing()) {
      for (BackgroundTaskConsumer consumer : BackgroundTaskConsumer.EP_NAME.getExtensionList()) {
        String name = consumer.getOptionsTemplate().getName();
        if (StringUtil.containsIgnoreCase(name, option)) {
          return () -> myPanel.showTemplatesPopup(name);
        }
      }
    }
    return null;
  }

  @Override
  public String getHelpTopic() {
    return "settings.project.settings.file.watchers";
  }

  @Override
  @Nullable
  public JComponent createComponent() {
    if (myPanel == null) {
      myPanel = new WatchersPanel(myProject);
    }
    return myPanel.getComponent();
  }

  public WatchersPanel getPanel() {
    // Builds the panel if needed, so the returned panel is never null.
    createComponent();
    return myPanel;
  }

  @Override
  public boolean isModified() {
    if (myPanel == null) {
      return false;
    }
    return myPanel.isModified();
  }

  @Override
  public void apply() {
    if (myPanel != null) {
      myPanel.apply();
    }
  }

  @Override
  public void reset() {
    if (myPanel != null) {
      myPanel.reset();
    }
  }

  @Override
  public void disposeUIResources() {
    myPanel = null;
  }
}
