// Stand-in for the host platform's BaseRemoteFileEditor: a file editor for a file whose text is fetched first, showing a text editor once it is loaded.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class BaseRemoteFileEditor extends UserDataHolderBase implements TextEditor, PropertyChangeListener {
  protected final Project myProject;
  private final PropertyChangeSupport myChangeSupport = new PropertyChangeSupport(this);
  private boolean myDisposed;

  protected BaseRemoteFileEditor(@NotNull Project project) {
    myProject = project;
  }

  /** The text editor shown once the content is loaded, null before. */
  protected abstract @Nullable TextEditor getTextEditor();

  @Override
  public @NotNull Editor getEditor() {
    TextEditor textEditor = getTextEditor();
    if (textEditor == null) throw new IllegalStateException("the content is not loaded yet");
    return textEditor.getEditor();
  }

  /** Tells the listeners that the content arrived and the text editor is shown. */
  protected void contentLoaded() {
    myChangeSupport.firePropertyChange("valid", false, true);
  }

  /** Tells the listeners that the content could not be loaded. */
  protected void contentRejected() {
    myChangeSupport.firePropertyChange("valid", true, false);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    myChangeSupport.firePropertyChange(event);
  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    myChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    myChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean isValid() {
    return !myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
