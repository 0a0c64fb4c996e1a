// Stand-in for the host platform's FileEditorManagerImpl: the user data key set on a file closed only to be opened again.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.util.Key;

public final class FileEditorManagerImpl {
  public static final Key<Boolean> CLOSING_TO_REOPEN = Key.create("CLOSING_TO_REOPEN");

  private FileEditorManagerImpl() {
  }
}
