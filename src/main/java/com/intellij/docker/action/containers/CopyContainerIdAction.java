/*
 * Copies the container's id to the system clipboard as plain text through the IDE's
 * CopyPasteManager. Enablement is inherited unchanged from ContainerActionBase.
 */
package com.intellij.docker.action.containers;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

class CopyContainerIdAction extends ContainerActionBase {
  @Override
  protected void doPerformAction(@NotNull AnActionEvent e, @NotNull DockerApplicationRuntime runtime) {
    CopyPasteManager.getInstance().setContents(new StringSelection(runtime.getId()));
  }
}
