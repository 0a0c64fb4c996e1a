// Stand-in for the Java plug-in's LanguageLevel: the Java language level code is written for, with or without preview features.
package com.intellij.pom.java;

import com.intellij.util.lang.JavaVersion;
import org.jetbrains.annotations.NotNull;

public final class LanguageLevel {
  private final int myFeature;
  private final boolean myPreview;

  public LanguageLevel(int feature, boolean preview) {
    myFeature = feature;
    myPreview = preview;
  }

  public @NotNull JavaVersion toJavaVersion() {
    return JavaVersion.compose(myFeature);
  }

  public boolean isPreview() {
    return myPreview;
  }
}
