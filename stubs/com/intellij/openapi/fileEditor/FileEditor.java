// Stand-in for the host platform's FileEditor: an editor shown in a tab for a file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  boolean isModified();

  boolean isValid();

  default VirtualFile getFile() {
    return null;
  }

  default void setState(@org.jetbrains.annotations.NotNull FileEditorState state) {
  }

  default @org.jetbrains.annotations.NotNull FileEditorState getState(@org.jetbrains.annotations.NotNull FileEditorStateLevel level) {
    return new FileEditorState() {
    };
  }

  /** Called when the editor's tab is selected. */
  default void selectNotify() {
  }

  default void deselectNotify() {
  }

  default @org.jetbrains.annotations.Nullable FileEditorLocation getCurrentLocation() {
    return null;
  }

  default void addPropertyChangeListener(@org.jetbrains.annotations.NotNull java.beans.PropertyChangeListener listener) {
  }

  default void removePropertyChangeListener(@org.jetbrains.annotations.NotNull java.beans.PropertyChangeListener listener) {
  }

  /** Actions shown on the editor's tab; none by default. */
  default @org.jetbrains.annotations.Nullable com.intellij.openapi.actionSystem.ActionGroup getTabActions() {
    return null;
  }
}
