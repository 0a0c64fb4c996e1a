// Stand-in for the host platform's GotoFileModel: go-to-file over the files of the project's content roots, found by name.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.TreeSet;

public class GotoFileModel extends ContributorsBasedGotoByModel {
  public GotoFileModel(@NotNull Project project) {
    super(project, ExtensionPointName.create("com.intellij.gotoFileContributor"));
  }

  @Override
  public String @NotNull [] getNames(boolean checkBoxState) {
    Set<String> names = new TreeSet<>();
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      collectNames(root, names);
    }
    return names.toArray(String[]::new);
  }

  private static void collectNames(VirtualFile file, Set<String> names) {
    if (!file.isDirectory()) {
      names.add(file.getName());
      return;
    }
    for (VirtualFile child : file.getChildren()) collectNames(child, names);
  }

  @Override
  public Object @NotNull [] getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern) {
    // checkBoxState is ignored here and every file in all scope is searched; the platform keeps to
    // project files unless the box is checked.
    return FilenameIndex.getFilesByName(myProject, name, GlobalSearchScope.allScope(myProject));
  }

  @Override
  public String @NotNull [] getSeparators() {
    return new String[]{"/", "\\"};
  }
}
