// Stand-in for the host platform's ChainDiffVirtualFile: an in-memory file that opens a diff chain in an editor tab.
package com.intellij.diff.editor;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class ChainDiffVirtualFile extends LightVirtualFile {
  private final DiffRequestChain myChain;

  public ChainDiffVirtualFile(@NotNull DiffRequestChain chain, @NotNull String name) {
    super(name, (com.intellij.openapi.fileTypes.FileType)null, "");
    myChain = chain;
    putUserData(FileEditorProvider.KEY, new DiffEditorProvider());
  }

  public @NotNull DiffRequestChain getChain() {
    return myChain;
  }
}
