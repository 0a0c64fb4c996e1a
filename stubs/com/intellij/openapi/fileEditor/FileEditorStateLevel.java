// Stand-in for the host platform's FileEditorStateLevel: how much of a file editor's state is kept.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
  FULL, UNDO, NAVIGATION
}
