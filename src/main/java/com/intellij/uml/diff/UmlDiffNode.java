/*
 * Wraps a diff element as a node of the diff diagram provider, using the element's name as its
 * tooltip and its PSI icon as its icon.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a diff diagram.
 */
class UmlDiffNode extends DiagramNodeBase<UmlDiffElement> {
  private final @NotNull UmlDiffElement myElement;

  UmlDiffNode(@NotNull UmlDiffElement element) {
    super(DiffUmlProvider.INSTANCE);
    myElement = element;
  }

  @Override
  public @NotNull UmlDiffElement getIdentifyingElement() {
    return myElement;
  }

  @Override
  public @Nullable String getTooltip() {
    return myElement.getNodeName();
  }

  @Override
  public @Nullable Icon getIcon() {
    PsiNamedElement element = myElement.getElement();
    // A starting-file element has no PSI element, so its node shows no icon. Flags 0 asks for the
    // plain icon.
    return element == null ? null : element.getIcon(0);
  }
}
