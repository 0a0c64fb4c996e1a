// Stand-in for the host graph library's GraphDataKeys: data providers attached to a graph view's component.
package com.intellij.openapi.graph;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.graph.view.Graph2DView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class GraphDataKeys {
  private static final String PROVIDERS_KEY = "GraphDataKeys.dataProviders";

  private GraphDataKeys() {
  }

  public static void addDataProvider(Graph2DView view, DataProvider provider) {
    getDataProviders(view).add(provider);
  }

  @SuppressWarnings("unchecked")
  public static List<DataProvider> getDataProviders(Graph2DView view) {
    JComponent component = view.getJComponent();
    Object providers = component.getClientProperty(PROVIDERS_KEY);
    if (providers == null) {
      providers = new ArrayList<DataProvider>();
      component.putClientProperty(PROVIDERS_KEY, providers);
    }
    return (List<DataProvider>)providers;
  }
}
