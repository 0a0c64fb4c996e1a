// Stand-in for the host platform's FileEditorProviderManager: the registered editor providers that accept a file.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class FileEditorProviderManager {
  private static final FileEditorProviderManager INSTANCE = new FileEditorProviderManager();

  public static FileEditorProviderManager getInstance() {
    return INSTANCE;
  }

  /**
   * Every accepting provider is kept in registration order, with none of the platform's sorting or
   * hiding by editor policy.
   */
  public List<FileEditorProvider> getProviderList(Project project, VirtualFile file) {
    List<FileEditorProvider> result = new ArrayList<>();
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.accept(project, file)) result.add(provider);
    }
    return result;
  }
}
