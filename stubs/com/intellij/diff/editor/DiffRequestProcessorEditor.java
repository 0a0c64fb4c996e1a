// Stand-in for the host platform's DiffRequestProcessorEditor: the editor of a diff file; it shows the chain's request
// in the viewer of the first registered FrameDiffTool that can show it, and answers the diff's data keys.
package com.intellij.diff.editor;

import com.intellij.diff.DiffContext;
import com.intellij.diff.DiffTool;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.diff.util.DiffUserDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class DiffRequestProcessorEditor extends UserDataHolderBase implements com.intellij.openapi.fileEditor.FileEditor {
  private final Project myProject;
  private final ChainDiffVirtualFile myFile;
  private final JPanel myPanel;
  private final @Nullable DiffRequest myRequest;
  private @Nullable FrameDiffTool.DiffViewer myViewer;

  public DiffRequestProcessorEditor(@NotNull Project project, @NotNull ChainDiffVirtualFile file) {
    myProject = project;
    myFile = file;
    myPanel = new DataPanel();
    // Only the first request of a SimpleDiffRequestChain is shown and other chains show nothing,
    // while the platform's editor can step through every request of a chain.
    myRequest = file.getChain() instanceof SimpleDiffRequestChain chain && !chain.getRequests().isEmpty() ? chain.getRequests().get(0) : null;
    if (myRequest == null) return;
    myRequest.onAssigned(true);
    DiffContext context = new DiffContext() {
      @Override
      public @Nullable Project getProject() {
        return project;
      }
    };
    // The first fitting registered tool wins and the panel stays empty when none fits, whereas the
    // platform falls back to a message that the diff cannot be shown.
    for (DiffTool tool : DiffTool.EP_NAME.getExtensionList()) {
      if (tool instanceof FrameDiffTool frameTool && tool.canShow(context, myRequest)) {
        myViewer = frameTool.createComponent(context, myRequest);
        myViewer.init();
        myPanel.add(myViewer.getComponent(), BorderLayout.CENTER);
        break;
      }
    }
  }

  /** The viewer showing the request; null when no registered tool can show it. */
  public @Nullable FrameDiffTool.DiffViewer getViewer() {
    return myViewer;
  }

  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myViewer == null ? null : myViewer.getPreferredFocusedComponent();
  }

  @Override
  public String getName() {
    return myFile.getName();
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public void dispose() {
    if (myViewer != null) Disposer.dispose(myViewer);
    if (myRequest != null) myRequest.onAssigned(false);
  }

  private class DataPanel extends JPanel implements DataProvider {
    DataPanel() {
      super(new BorderLayout());
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
      if (DiffDataKeys.DIFF_REQUEST.is(dataId)) return myRequest;
      if (DiffDataKeys.DIFF_VIEWER.is(dataId)) return myViewer;
      if (PlatformCoreDataKeys.FILE_EDITOR.is(dataId)) return DiffRequestProcessorEditor.this;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return myProject;
      DataProvider provider = myFile.getChain().getUserData(DiffUserDataKeys.DATA_PROVIDER);
      return provider == null ? null : provider.getData(dataId);
    }
  }
}
