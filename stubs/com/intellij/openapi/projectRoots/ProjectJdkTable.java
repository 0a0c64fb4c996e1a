// Stand-in for the host platform's ProjectJdkTable: the SDKs configured in the IDE (none are configured here unless added).
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectJdkTable {
  private static final ProjectJdkTable ourInstance = new ProjectJdkTable();
  private final List<Sdk> myJdks = new CopyOnWriteArrayList<>();

  public static @NotNull ProjectJdkTable getInstance() {
    return ourInstance;
  }

  public Sdk @NotNull [] getAllJdks() {
    return myJdks.toArray(new Sdk[0]);
  }


}
