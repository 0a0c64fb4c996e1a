/*
 * Copies the id of the image runtime the action runs on to the system clipboard as plain text,
 * through CopyPasteManager.
 */
package com.intellij.docker.action.images;

import com.intellij.docker.runtimes.DockerImageRuntime;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

class CopyImageIdAction extends ImageActionBase {
  @Override
  protected void doPerformAction(@NotNull AnActionEvent e, @NotNull DockerImageRuntime runtime) {
    CopyPasteManager.getInstance().setContents(new StringSelection(runtime.getId()));
  }
}
