// Stand-in for the host platform's InspectionProfileEntry: the base of inspections, known in a profile by their short name.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public abstract class InspectionProfileEntry {
  public @NotNull String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  /** The name shown for the inspection; the stand-in has no descriptor texts, so its short name. */
  public @NotNull String getDisplayName() {
    return getShortName();
  }
}
