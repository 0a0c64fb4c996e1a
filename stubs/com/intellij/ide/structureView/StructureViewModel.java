// Stand-in for the host platform's StructureViewModel: the model behind a file's structure view, from its root node.
package com.intellij.ide.structureView;

import org.jetbrains.annotations.NotNull;

public interface StructureViewModel {
  @NotNull StructureViewTreeElement getRoot();
}
