// Stand-in for the host platform's FileEditorOpenOptions: how a file is opened in an editor tab.
package com.intellij.openapi.fileEditor.impl;

public final class FileEditorOpenOptions {
  private final boolean myRequestFocus;

  public FileEditorOpenOptions() {
    this(false);
  }

  private FileEditorOpenOptions(boolean requestFocus) {
    myRequestFocus = requestFocus;
  }

  public FileEditorOpenOptions withRequestFocus() {
    return new FileEditorOpenOptions(true);
  }

  public boolean getRequestFocus() {
    return myRequestFocus;
  }
}
