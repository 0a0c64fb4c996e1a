// Stand-in for the host platform's ActionsOnSaveFileDocumentManagerListener: the actions that run when documents are saved.
package com.intellij.ide.actionsOnSave.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ActionsOnSaveFileDocumentManagerListener {
  private ActionsOnSaveFileDocumentManagerListener() {
  }

  /** An action run on the documents of a project that are being saved (extension point com.intellij.actionOnSave). */
  public abstract static class ActionOnSave {
    public boolean isEnabledForProject(@NotNull Project project) {
      return false;
    }

    public void processDocuments(@NotNull Project project, @NotNull Document @NotNull [] documents) {
    }
  }
}
