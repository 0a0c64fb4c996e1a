/*
 * Supplies a tree-based structure view for any PSI file. The view's model is rooted at a
 * JavaScript structure element made from the file itself.
 */
package com.intellij.lang.typescript.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.javascript.structureView.JSStructureViewElementBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The structure view of a JavaScript or TypeScript file: a tree of its named classes, functions, variables and properties.
 */
public class TypeScriptStructureViewBuilderFactory implements PsiStructureViewFactory {
  @Override
  public @NotNull StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
    // The builder creates its model only when the view asks for it, and each call makes a new
    // model with the editor passed at that time.
    return new TreeBasedStructureViewBuilder() {
      @Override
      public @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor) {
        return new StructureViewModelBase(psiFile, editor, new JSStructureViewElementBase(psiFile));
      }
    };
  }
}
