// Stand-in for the host platform's JBRunnerTabs: the tabs of a run window.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.tabs.TabInfo;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public class JBRunnerTabs extends JPanel {
  private final List<TabInfo> myTabs = new ArrayList<>();

  public @NotNull TabInfo addTab(@NotNull TabInfo info) {
    myTabs.add(info);
    return info;
  }

  public @NotNull List<TabInfo> getTabs() {
    return List.copyOf(myTabs);
  }
}
