// Stand-in for the host platform's TestIconMapper: maps a stored state magnitude back to its TestStateInfo.Magnitude.
package com.intellij.execution.testframework;

import com.intellij.execution.testframework.sm.runner.states.TestStateInfo;
import org.jetbrains.annotations.Nullable;

public final class TestIconMapper {
  public static @Nullable TestStateInfo.Magnitude getMagnitude(int value) {
    for (TestStateInfo.Magnitude magnitude : TestStateInfo.Magnitude.values()) {
      if (magnitude.getValue() == value) return magnitude;
    }
    return null;
  }
}
