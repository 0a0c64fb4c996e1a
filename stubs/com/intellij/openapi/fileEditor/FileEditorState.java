// Stand-in for the host platform's FileEditorState: the state of a file editor that is restored when the file is opened again.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public interface FileEditorState {
  /** The state of an editor that keeps none. */
  FileEditorState INSTANCE = new FileEditorState() {
  };
}
