// Stand-in for the host platform's StructureViewExtension: adds children to the structure-view nodes of elements of one type.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface StructureViewExtension {
  Class<? extends PsiElement> getType();

  StructureViewTreeElement @Nullable [] getChildren(PsiElement parent);

  @Nullable Object getCurrentEditorElement(Editor editor, PsiElement parent);

  default void filterChildren(@NotNull Collection<StructureViewTreeElement> baseChildren,
                              @NotNull List<StructureViewTreeElement> extensionChildren) {
  }
}
