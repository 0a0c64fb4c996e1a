// Stand-in for the host platform's FileIncludeIndex: which files include a file name, read from the include providers over the project's content roots.
package com.intellij.psi.impl.include;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileIncludeIndex {
  private FileIncludeIndex() {
  }

  /** The files in the scope with an include whose file name is the given one, each with those includes. */
  public static @NotNull Map<VirtualFile, List<FileIncludeInfo>> getIncludingFileCandidates(@NotNull String fileName,
                                                                                           @NotNull GlobalSearchScope scope) {
    Map<VirtualFile, List<FileIncludeInfo>> result = new LinkedHashMap<>();
    Project project = scope.getProject();
    if (project == null) return result;
    // Unlike the host, which reads these from its file-based index, this stub walks every file
    // under the content roots and runs the providers again on each call, skipping any file that
    // has no PSI file.
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      collect(root, fileName, scope, project, result);
    }
    return result;
  }

  private static void collect(VirtualFile file, String fileName, GlobalSearchScope scope, Project project,
                              Map<VirtualFile, List<FileIncludeInfo>> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        collect(child, fileName, scope, project, result);
      }
      return;
    }
    if (!scope.contains(file)) return;
    for (FileIncludeInfo info : getIncludes(file, project)) {
      if (fileName.equals(info.fileName)) result.computeIfAbsent(file, k -> new ArrayList<>()).add(info);
    }
  }

  /** The includes the registered include providers read from the file. */
  public static @NotNull List<FileIncludeInfo> getIncludes(@NotNull VirtualFile file, @NotNull Project project) {
    List<FileIncludeInfo> result = new ArrayList<>();
    for (FileIncludeProvider provider : FileIncludeProvider.EP_NAME.getExtensionList()) {
      if (!provider.acceptFile(file, project)) continue;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) continue;
      FileContent content = new FileContent() {
        @Override
        public @NotNull VirtualFile getFile() {
          return file;
        }

        @Override
        public @NotNull PsiFile getPsiFile() {
          return psiFile;
        }

        @Override
        public @NotNull Project getProject() {
          return project;
        }
      };
      result.addAll(java.util.Arrays.asList(provider.getIncludeInfos(content)));
    }
    return result;
  }
}
