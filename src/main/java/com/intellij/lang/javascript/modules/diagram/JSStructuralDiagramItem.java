package com.intellij.lang.javascript.modules.diagram;

import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of the module diagram: a module file (with its pointer) or a module known only by its name.
 */
final class JSStructuralDiagramItem {
  @Nls
  @NotNull
  private final String myName;

  @Nullable
  private final SmartPsiElementPointer<PsiFile> myElementPointer;

  @Nullable
  private final JSStructuralDiagramItem myParent;

  private final boolean myInScope;

  JSStructuralDiagramItem(@Nls @NotNull String name, @Nullable SmartPsiElementPointer<PsiFile> elementPointer,
                          @Nullable JSStructuralDiagramItem parent, boolean inScope) {
    myName = name;
    myElementPointer = elementPointer;
    myParent = parent;
    myInScope = inScope;
  }

  @Nls
  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public SmartPsiElementPointer<PsiFile> getElementPointer() {
    return myElementPointer;
  }

  /**
   * The item this one is shown inside; null for the modules themselves.
   */
  @Nullable
  public JSStructuralDiagramItem getParent() {
    return myParent;
  }

  public boolean isInScope() {
    return myInScope;
  }

  @Override
  public String toString() {
    return myName;
  }
}
