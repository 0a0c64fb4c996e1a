/*
 * Tracks which node editor is editing a diagram node right now and which one was used last, and
 * exposes the edited object to IDE actions. startEditing records the editor as both current and
 * last active, hooks Escape on its component and moves focus there. stopEditing and cancelEditing
 * commit or discard the edit, clear the current editor and keep it as last active until
 * dropLastActiveNodeEditor is called. getData serves a background data provider built from the
 * current value, or from the last active one when nothing is being edited.
 */
package com.intellij.uml.editors;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNodeEditingManager;
import com.intellij.diagram.DiagramNodeEditor;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramNodeEditorManager implements DiagramNodeEditingManager {

  /**
   * Non-null only between startEditing and the following stopEditing or cancelEditing; isEditing
   * reports exactly this.
   */
  private @Nullable DiagramNodeEditor myCurrentNodeEditor;
  /**
   * Outlives the end of an edit so data lookups can still reach the last edited object.
   */
  private @Nullable DiagramNodeEditor myLastActiveNodeEditor;

  private DiagramNodeEditorManager() {}

  @Override
  public @Nullable DiagramNodeEditor getCurrentNodeEditor() {
    return myCurrentNodeEditor;
  }

  @Override
  public @Nullable DiagramNodeEditor getLastActiveNodeEditor() {
    return myLastActiveNodeEditor;
  }

  @Override
  public void dropLastActiveNodeEditor() {
    myLastActiveNodeEditor = null;
  }

  @Override
  public void startEditing(@NotNull DiagramNodeEditor editor, @NotNull DiagramBuilder builder) {
    myCurrentNodeEditor = editor;
    myLastActiveNodeEditor = editor;
    // Focus and the Escape listener are set up only when the editor supplies a component; the
    // editor is recorded as current either way.
    JComponent component = getCurrentEditorComponent();

    if (component != null) {
      setupEscapeListener(component, builder);
      IdeFocusManager.getInstance(builder.getProject()).requestFocus(component, true);
    }
  }

  private void setupEscapeListener(@NotNull JComponent editorComponent, @NotNull DiagramBuilder builder) {
    // Escape ends editing through stopEditing, which commits via stopCellEditing rather than
    // discarding the edit.
    editorComponent.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            stopEditing(builder);
          }
        }
      });
  }

  @Override
  public void stopEditing(@NotNull DiagramBuilder builder) {
    // Has no effect when no edit is running, so a second stop after the editor was already cleared
    // changes nothing.
    if (myCurrentNodeEditor != null) {
      myCurrentNodeEditor.stopCellEditing();
      myLastActiveNodeEditor = myCurrentNodeEditor;
      myCurrentNodeEditor = null;
    }
  }

  @Override
  public void cancelEditing(@NotNull DiagramBuilder builder) {
    if (myCurrentNodeEditor != null) {
      myCurrentNodeEditor.cancelCellEditing();
      myLastActiveNodeEditor = myCurrentNodeEditor;
      myCurrentNodeEditor = null;
    }
  }

  @Override
  public boolean isEditing() {
    return myCurrentNodeEditor != null;
  }

  @Override
  public @Nullable Object getData(@NotNull @NonNls String dataId) {
    if (PlatformCoreDataKeys.BGT_DATA_PROVIDER.is(dataId)) {
      // The value is resolved now and captured by the returned provider, so later slow lookups see
      // this object even if the editing state changes meanwhile; when neither value exists no
      // provider is offered.
      final Object currentValue = ObjectUtils.chooseNotNull(getCurrentValue(), getLastActiveValue());
      return currentValue == null ? null : (DataProvider)slowId -> getSlowData(slowId, currentValue);
    }
    return null;
  }

  /**
   * Answers each key from a single value, and PSI-derived keys give null for non-PSI values.
   * Navigatable and virtual-file arrays fall back to empty arrays, while the VCS file set falls
   * back to null.
   */
  private static @Nullable Object getSlowData(@NotNull String dataId, @NotNull Object value) {
    if (CommonDataKeys.LANGUAGE.is(dataId)) {
      return value instanceof PsiElement ? ((PsiElement)value).getLanguage() : null;
    }
    if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
      return value instanceof Navigatable ? new Navigatable[]{(Navigatable)value} : Navigatable.EMPTY_NAVIGATABLE_ARRAY;
    }
    if (CommonDataKeys.PSI_ELEMENT.is(dataId)) {
      return value instanceof PsiElement ? (PsiElement)value : null;
    }
    if (CommonDataKeys.PSI_FILE.is(dataId)) {
      return value instanceof PsiElement ? ((PsiElement)value).getContainingFile() : null;
    }
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
      return value instanceof PsiElement ? PsiUtilCore.getVirtualFile((PsiElement)value) : null;
    }
    if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
      VirtualFile file = value instanceof PsiElement ? PsiUtilCore.getVirtualFile((PsiElement)value) : null;
      return file != null ? new VirtualFile[] {file} : VirtualFile.EMPTY_ARRAY;
    }
    if (VcsDataKeys.VIRTUAL_FILES.is(dataId)) {
      VirtualFile file = value instanceof PsiElement ? PsiUtilCore.getVirtualFile((PsiElement)value) : null;
      return file != null ? Collections.singleton(file) : null;
    }
    return null;
  }
}
