// Stand-in for the host platform's WeighedFileEditorProvider: a file editor provider with a weight and a placement policy.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public abstract class WeighedFileEditorProvider implements FileEditorProvider {
  public boolean acceptRequiresReadAction() {
    return true;
  }

  public abstract @NotNull FileEditorPolicy getPolicy();

  public double getWeight() {
    return Double.MAX_VALUE;
  }
}
