// Stand-in for the host platform's SemanticSearchSettings: whether embedding-based search is on; it is off, as no local embedding model is here.
package com.intellij.platform.ml.embeddings.search.settings;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.application.ApplicationManager;

@Service(Service.Level.APP)
public final class SemanticSearchSettings {
  private boolean myEnabled;

  public static SemanticSearchSettings getInstance() {
    return ApplicationManager.getApplication().getService(SemanticSearchSettings.class);
  }

  public boolean isEnabled() {
    return myEnabled;
  }
}
