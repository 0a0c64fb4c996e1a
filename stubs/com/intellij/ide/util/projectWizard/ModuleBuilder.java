// Stand-in for the host platform's ModuleBuilder: makes a named module whose content folder is created on commit.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

public class ModuleBuilder {
  private String myName;
  private String myContentEntryPath;

  public @Nullable String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = name;
  }

  public @Nullable String getContentEntryPath() {
    return myContentEntryPath;
  }

  public void setContentEntryPath(@Nullable String contentEntryPath) {
    myContentEntryPath = contentEntryPath;
  }

  /** Creates the content folder and adds the module to the project; gives the modules made. */
  public @NotNull List<Module> commit(@NotNull Project project) {
    if (myContentEntryPath != null) {
      File dir = new File(myContentEntryPath);
      dir.mkdirs();
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
    }
    return List.of(ModuleManager.getInstance(project).newModule(myName != null ? myName : project.getName()));
  }
}
