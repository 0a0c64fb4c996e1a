/*
 * Maps diff diagram elements to and from qualified names as an application service. Every element
 * reports a null name, and any name resolves to a new UmlDiffElement built from three nulls.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
public final class DiffUmlVfsResolver implements DiagramVfsResolver<UmlDiffElement> {
  @Override
  public String getQualifiedName(final @Nullable UmlDiffElement item) {
    return null;
  }

  @Override
  public UmlDiffElement resolveElementByFQN(final @NotNull String fqn, final @NotNull Project project) {
    return new UmlDiffElement(null, null, null);
  }

}
