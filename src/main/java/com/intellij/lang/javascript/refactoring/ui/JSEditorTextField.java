package com.intellij.lang.javascript.refactoring.ui;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.Nullable;

/**
 * A one-line editor field for JavaScript code in refactoring dialogs; code of no other file type
 * is edited as JavaScript.
 */
public class JSEditorTextField extends EditorTextField {
  public JSEditorTextField(Project project, Document document, boolean isViewer, @Nullable FileType fileType) {
    super(document, project, fileType != null ? fileType : JavaScriptFileType.INSTANCE, isViewer, true);
  }
}
