// Stand-in for the host platform's EditorBasedStatusBarPopup: a status bar widget showing a state of the selected editor's file, with a popup on click.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.util.messages.MessageBusConnection;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class EditorBasedStatusBarPopup implements CustomStatusBarWidget {
  private final Project myProject;
  private final boolean myWriteableFileRequired;
  private final CoroutineScope myScope;
  private final JLabel myComponent = new JLabel();
  private @Nullable StatusBar myStatusBar;
  private boolean myActionEnabled;

  protected EditorBasedStatusBarPopup(@NotNull Project project, boolean writeableFileRequired, @NotNull CoroutineScope scope) {
    myProject = project;
    myWriteableFileRequired = writeableFileRequired;
    myScope = scope;
    myComponent.setVisible(false);
    myComponent.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (myActionEnabled) createPopup(getContext()).showUnderneathOf(myComponent);
      }
    });
  }

  public final @NotNull Project getProject() {
    return myProject;
  }

  protected final @NotNull CoroutineScope getScope() {
    return myScope;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void install(@NotNull StatusBar statusBar) {
    myStatusBar = statusBar;
    // This stub subscribes only through registerCustomListeners, so the widget refreshes only on
    // install and on those listeners; the platform class also listens for editor selection changes
    // itself and updates the widget on them.
    registerCustomListeners(myProject.getMessageBus().connect(this));
    update();
  }

  /** Shows the state of the selected editor's file (of no file when no editor is selected). */
  public void update() {
    // Here the state is recomputed at once on the calling thread, whereas the platform class only
    // requests an update and applies it later.
    VirtualFile file = getSelectedFile();
    if (file != null && myWriteableFileRequired && !file.isWritable()) file = null;
    WidgetState state = getWidgetState(file);
    myComponent.setVisible(state != WidgetState.HIDDEN);
    myComponent.setText(state.myText);
    myComponent.setToolTipText(state.myToolTip);
    myComponent.setIcon(state.myIcon);
    myActionEnabled = state.myActionEnabled;
    if (myStatusBar != null) myStatusBar.updateWidget(ID());
  }

  private @Nullable VirtualFile getSelectedFile() {
    Editor editor = FileEditorManager.getInstance(myProject).getSelectedTextEditor();
    return editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
  }

  private @NotNull DataContext getContext() {
    SimpleDataContext.Builder builder = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, myProject);
    Editor editor = FileEditorManager.getInstance(myProject).getSelectedTextEditor();
    if (editor != null) builder.add(CommonDataKeys.EDITOR, editor);
    VirtualFile file = getSelectedFile();
    if (file != null) builder.add(CommonDataKeys.VIRTUAL_FILE, file);
    return builder.build();
  }

  protected abstract @NotNull WidgetState getWidgetState(@Nullable VirtualFile file);

  protected void registerCustomListeners(@NotNull MessageBusConnection connection) {
  }

  protected abstract @NotNull ListPopup createPopup(@NotNull DataContext context);

  protected abstract @NotNull StatusBarWidget createInstance(@NotNull Project project);

  @Override
  public void dispose() {
  }

  public static class WidgetState {
    public static final WidgetState HIDDEN = new WidgetState("", "", false);

    private final String myToolTip;
    private final String myText;
    private final boolean myActionEnabled;
    private javax.swing.Icon myIcon;

    public WidgetState(@Nullable String toolTip, @Nullable String text, boolean actionEnabled) {
      myToolTip = toolTip;
      myText = text;
      myActionEnabled = actionEnabled;
    }

    public void setIcon(@Nullable javax.swing.Icon icon) {
      myIcon = icon;
    }
  }
}
