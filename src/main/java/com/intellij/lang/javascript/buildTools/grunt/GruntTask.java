/*
 * Holds the fixed data every Grunt task carries: its owning file structure, its name, an optional
 * description, the optional path of the file that registered it, and whether it is a multi task
 * with targets. Subclasses set all of it once through the protected constructor, and nothing
 * changes afterwards. toString gives the bare name, so lists and trees that print the object show
 * just that name.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task of a Gruntfile as Grunt lists it: its name, its description and the file that registered it.
 */
public abstract class GruntTask {
  private final GruntfileStructure myStructure;
  private final String myName;
  private final @Nullable String myInfo;
  private final @Nullable String myFilePath;
  private final boolean myMulti;

  protected GruntTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                      boolean multi) {
    myStructure = structure;
    myName = name;
    myInfo = info;
    myFilePath = filePath;
    myMulti = multi;
  }

  public @NotNull GruntfileStructure getStructure() {
    return myStructure;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable String getInfo() {
    return myInfo;
  }

  public @Nullable String getFilePath() {
    return myFilePath;
  }

  public boolean isMulti() {
    return myMulti;
  }

  @Override
  public String toString() {
    return myName;
  }
}
