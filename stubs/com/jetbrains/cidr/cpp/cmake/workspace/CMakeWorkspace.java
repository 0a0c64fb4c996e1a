// Stand-in for the C/C++ plug-in's CMakeWorkspace: a project's CMake profiles, known once the workspace is initialized.
package com.jetbrains.cidr.cpp.cmake.workspace;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public class CMakeWorkspace {
  private final List<CMakeProfileInfo> myProfileInfos = new CopyOnWriteArrayList<>();
  private volatile boolean myInitialized;

  public static @NotNull CMakeWorkspace getInstance(@NotNull Project project) {
    return project.getService(CMakeWorkspace.class);
  }

  public boolean isInitialized() {
    return myInitialized;
  }

  /** Takes the project's profiles; the workspace is initialized from then on. */
  public void setProfileInfos(@NotNull List<CMakeProfileInfo> profileInfos) {
    myProfileInfos.clear();
    myProfileInfos.addAll(profileInfos);
    myInitialized = true;
  }

  public @Nullable CMakeProfileInfo getCMakeProfileInfoByName(@Nullable String name) {
    for (CMakeProfileInfo info : myProfileInfos) {
      if (info.getName().equals(name)) return info;
    }
    return null;
  }
}
