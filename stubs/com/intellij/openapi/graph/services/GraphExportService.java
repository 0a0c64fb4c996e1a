// Stand-in for the host graph library's GraphExportService: tells whether the graph is being exported or printed.
package com.intellij.openapi.graph.services;

public class GraphExportService {
  private static final GraphExportService INSTANCE = new GraphExportService();

  private volatile boolean myExportMode;
  private volatile boolean myPrintMode;

  public static GraphExportService getInstance() {
    return INSTANCE;
  }

  public boolean isExportMode() {
    return myExportMode;
  }

  public void setExportMode(boolean exportMode) {
    myExportMode = exportMode;
  }

  public boolean isPrintMode() {
    return myPrintMode;
  }
}
