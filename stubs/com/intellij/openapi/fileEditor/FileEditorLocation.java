// Stand-in for the host platform's FileEditorLocation: a place in a file editor, ordered within the editor.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public interface FileEditorLocation extends Comparable<FileEditorLocation> {
  @NotNull FileEditor getEditor();
}
