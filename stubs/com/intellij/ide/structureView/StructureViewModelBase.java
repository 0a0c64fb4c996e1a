// Stand-in for the host platform's StructureViewModelBase: a structure view model over a file, with a given root.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StructureViewModelBase implements StructureViewModel {
  private final PsiFile myPsiFile;
  private final @Nullable Editor myEditor;
  private final StructureViewTreeElement myRoot;

  public StructureViewModelBase(@NotNull PsiFile psiFile, @Nullable Editor editor, @NotNull StructureViewTreeElement root) {
    myPsiFile = psiFile;
    myEditor = editor;
    myRoot = root;
  }

  public @NotNull PsiFile getPsiFile() {
    return myPsiFile;
  }

  public @Nullable Editor getEditor() {
    return myEditor;
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() {
    return myRoot;
  }
}
