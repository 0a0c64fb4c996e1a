// Stand-in for the host graph library's GraphGroupingService: makes the realizers of group nodes.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.view.hierarchy.GroupNodeRealizer;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class GraphGroupingService {
  private static final GraphGroupingService INSTANCE = new GraphGroupingService();

  public static GraphGroupingService getInstance() {
    return INSTANCE;
  }

  public GroupNodeRealizer createDefaultGroupNodeRealizer(String groupName, Color lineColor, @Nullable Icon icon, boolean isClosed) {
    return new GroupNodeRealizer(groupName, lineColor, icon, isClosed);
  }
}
