// Stand-in for the host platform's TestStateStorage: the last state of each test of a project, kept by its location URL.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TestStateStorage {
  private static final Map<Project, TestStateStorage> ourInstances = new ConcurrentHashMap<>();
  private final Map<String, Record> myStates = new ConcurrentHashMap<>();

  public static @NotNull TestStateStorage getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new TestStateStorage());
  }

  public @Nullable Record getState(@NotNull String testUrl) {
    return myStates.get(testUrl);
  }

  public void writeState(@NotNull String testUrl, @NotNull Record record) {
    myStates.put(testUrl, record);
  }

  public static class Record {
    public final int magnitude;

    public Record(int magnitude) {
      this.magnitude = magnitude;
    }
  }
}
