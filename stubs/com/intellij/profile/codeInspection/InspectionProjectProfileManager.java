// Stand-in for the host platform's InspectionProjectProfileManager: gives a project's current inspection profile.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class InspectionProjectProfileManager {
  private static final Map<Project, InspectionProjectProfileManager> ourManagers = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Each project gets its own profile, built once and never read from inspection settings as the
   * platform's is.
   */
  private final InspectionProfileImpl myProfile = new InspectionProfileImpl();

  public static @NotNull InspectionProjectProfileManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, p -> new InspectionProjectProfileManager());
  }

  public @NotNull InspectionProfileImpl getCurrentProfile() {
    return myProfile;
  }
}
