package com.intellij.uml.core.actions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;

/**
 * The project-level parent of diagram work that must stop when the project closes.
 */
@Service(Service.Level.PROJECT)
public final class DiagramDisposableService implements Disposable {
  @Override
  public void dispose() {
  }
}
