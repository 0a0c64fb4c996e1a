// Stand-in for the host platform's TextEditorWithPreview: a text editor shown beside a preview of its file (markdown); the stand-in shows the text editor,
// and the preview (with the editor's toolbar actions above them) where one is given.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
  private final TextEditor myEditor;
  protected @org.jetbrains.annotations.Nullable FileEditor myPreview;
  private @NotNull String myName = "Editor and Preview";
  private @NotNull Layout myLayout = Layout.SHOW_EDITOR_AND_PREVIEW;

  public TextEditorWithPreview(@NotNull TextEditor editor) {
    myEditor = editor;
  }

  public TextEditorWithPreview(@NotNull TextEditor editor, @NotNull FileEditor preview, @NotNull String editorName, @NotNull Layout defaultLayout) {
    this(editor);
    myPreview = preview;
    myName = editorName;
    myLayout = defaultLayout;
  }

  /** Which of the editor and the preview are shown. */
  public enum Layout {
    SHOW_EDITOR, SHOW_PREVIEW, SHOW_EDITOR_AND_PREVIEW
  }

  public @NotNull Layout getLayout() {
    return myLayout;
  }

  public void setLayout(@NotNull Layout layout) {
    myLayout = layout;
  }

  public @NotNull TextEditor getTextEditor() {
    return myEditor;
  }

  public @org.jetbrains.annotations.Nullable FileEditor getPreviewEditor() {
    return myPreview;
  }

  protected boolean isShowFloatingToolbar() {
    return false;
  }

  /** The actions of the toolbar at the right of the editor; none by default. */
  protected @org.jetbrains.annotations.Nullable com.intellij.openapi.actionSystem.ActionGroup createRightToolbarActionGroup() {
    return null;
  }

  /** The state of both editors and the layout, as a provider reads and writes it. */
  public static class MyFileEditorState implements FileEditorState {
    private final @org.jetbrains.annotations.Nullable Layout mySplitLayout;
    private final @org.jetbrains.annotations.Nullable FileEditorState myFirstState;
    private final @org.jetbrains.annotations.Nullable FileEditorState mySecondState;

    public MyFileEditorState(@org.jetbrains.annotations.Nullable Layout splitLayout, @org.jetbrains.annotations.Nullable FileEditorState firstState,
                             @org.jetbrains.annotations.Nullable FileEditorState secondState) {
      mySplitLayout = splitLayout;
      myFirstState = firstState;
      mySecondState = secondState;
    }

    public @org.jetbrains.annotations.Nullable Layout getSplitLayout() {
      return mySplitLayout;
    }

    public @org.jetbrains.annotations.Nullable FileEditorState getFirstState() {
      return myFirstState;
    }

    public @org.jetbrains.annotations.Nullable FileEditorState getSecondState() {
      return mySecondState;
    }
  }

  /** Opens the file in a text editor with its preview (the editor the file then has open, and the selected one). */
  public static FileEditor @NotNull [] openPreviewForFile(@NotNull Project project, @NotNull VirtualFile file) {
    FileEditorProvider textEditorProvider = com.intellij.openapi.fileEditor.impl.text.TextEditorProvider.getInstance();
    file.putUserData(FileEditorProvider.KEY, new FileEditorProvider() {
      @Override
      public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        return true;
      }

      @Override
      public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        return new TextEditorWithPreview((TextEditor)textEditorProvider.createEditor(project, file));
      }

      @Override
      public @NotNull String getEditorTypeId() {
        return "text-editor-with-preview";
      }
    });
    return FileEditorManager.getInstance(project).openFile(file, true);
  }

  @Override
  public @NotNull Editor getEditor() {
    return myEditor.getEditor();
  }

  @Override
  public JComponent getComponent() {
    if (myPreview == null) return myEditor.getComponent();
    // A new panel is built on every call and the layout is read only then, so setLayout shows
    // nothing until the component is asked for again; the platform builds its component once and
    // applies a new layout at once.
    javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
    com.intellij.openapi.actionSystem.ActionGroup toolbarActions = createRightToolbarActionGroup();
    if (toolbarActions != null) {
      // Only the subclass's right-hand actions go in this toolbar; the platform's toolbar also
      // carries the actions that switch the layout.
      panel.add(com.intellij.openapi.actionSystem.ActionManager.getInstance().createActionToolbar("TextEditorWithPreview", toolbarActions, true)
                  .getComponent(), java.awt.BorderLayout.NORTH);
    }
    JComponent content = switch (myLayout) {
      case SHOW_EDITOR -> myEditor.getComponent();
      case SHOW_PREVIEW -> myPreview.getComponent();
      case SHOW_EDITOR_AND_PREVIEW -> new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT, myEditor.getComponent(), myPreview.getComponent());
    };
    panel.add(content, java.awt.BorderLayout.CENTER);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    // This is always the text editor's component, whereas the platform gives the preview's when
    // only the preview is shown.
    return myEditor.getPreferredFocusedComponent();
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean isModified() {
    return myEditor.isModified();
  }

  @Override
  public boolean isValid() {
    return myEditor.isValid();
  }

  @Override
  public VirtualFile getFile() {
    return myEditor.getFile();
  }

  @Override
  public void dispose() {
    // The text editor is not disposed here, while the platform disposes both editors.
    if (myPreview != null) com.intellij.openapi.util.Disposer.dispose(myPreview);
  }
}
