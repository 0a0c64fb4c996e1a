// Stand-in for the host debugger framework's XCopyValueAction: copies the selected values of a debugger tree to the clipboard.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.StringSelection;

public class XCopyValueAction extends XFetchValueActionBase {
  @Override
  protected void handle(@NotNull Project project, @NotNull String value, @Nullable XDebuggerTree tree) {
    CopyPasteManager.getInstance().setContents(new StringSelection(value));
  }
}
