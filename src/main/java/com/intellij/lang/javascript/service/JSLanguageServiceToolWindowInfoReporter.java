/*
 * Relays a language service's status to a tool window manager, always deferring the work to the UI
 * thread with invokeLater. startingError wraps one startup message as an error result, and
 * setProcess forwards progress text. logCurrentErrors sorts a copy of the reported errors and
 * forwards it only when the errors belong to the file in the selected text editor.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceToolWindowInfoReporter implements JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter {
  private final Project myProject;
  private final String myName;
  private final @NotNull JSLanguageServiceToolWindowManager myManager;
  private final boolean myActive;
  /**
   * setActive is passed on only with starting errors; the error list from logCurrentErrors always
   * goes out with false.
   */
  public JSLanguageServiceToolWindowInfoReporter(Project project, @NotNull String name, @NotNull JSLanguageServiceToolWindowManager manager, boolean setActive) {
    myProject = project;
    myName = name;
    myManager = manager;
    myActive = setActive;
  }

  @Override
  public @NotNull String getPresentableServiceName() {
    return myName;
  }

  @Override
  public void startingError(final @NotNull String errorText) {
    ApplicationManager.getApplication().invokeLater(() -> {
      // The check runs inside the deferred task, so a project that is still not initialized when
      // the task runs drops the error.
      if (!myProject.isInitialized()) {
        return;
      }
      myManager.logCurrentErrors(JSLanguageServiceAnnotationResult.buildError(errorText), myActive);
    });
  }

  @Override
  public void setProcess(final @Nullable String text) {
    ApplicationManager.getApplication().invokeLater(() -> myManager.setProgressText(text),
                                                   myProject.getDisposed());
  }


  @Override
  public void logCurrentErrors(final @Nullable VirtualFile virtualFile, final @NotNull List<JSAnnotationError> rawResults) {
    // The copy leaves the caller's list untouched and gives the deferred task a list of its own to
    // re-sort.
    final List<JSAnnotationError> subSorted = new ArrayList<>(rawResults);
    ContainerUtil.sort(subSorted, Comparator.comparing(JSAnnotationError::getAbsoluteFilePath));

    ApplicationManager.getApplication().invokeLater(() -> {
      final Editor editor = FileEditorManager.getInstance(myProject).getSelectedTextEditor();
      if (!(editor instanceof EditorEx)) return;

      final VirtualFile editorFile = editor.getVirtualFile();
      // A null file means the errors are shown for whatever editor is selected; otherwise they are
      // dropped unless that file is the selected editor's file.
      if (virtualFile != null && !virtualFile.equals(editorFile)) return;

      if (editorFile != null) {
        final String editorFilePath = JSLanguageServiceUtil.normalizeNameAndPath(editorFile);
        // Entries whose path equals the editor file's normalized path map to -1 and others to 0,
        // so with /a.js, /b.js, /c.js and /b.js open, /b.js moves to the front.
        ContainerUtil.sort(subSorted, Comparator.comparing(el -> Objects.equals(el.getAbsoluteFilePath(), editorFilePath) ? -1 : 0));
      }
      myManager.logCurrentErrors(subSorted, false);
    }, myProject.getDisposed());
  }
}
