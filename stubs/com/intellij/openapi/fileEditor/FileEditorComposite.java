// Stand-in for the host platform's FileEditorComposite: the editors opened for one file.
package com.intellij.openapi.fileEditor;

import java.util.List;

public interface FileEditorComposite {
  List<FileEditor> getAllEditors();

  List<FileEditorProvider> getAllProviders();
}
