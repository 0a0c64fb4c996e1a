// Stand-in for the Java plug-in's LanguageLevelUtil: the Java language level of a module, that of the JDK the stand-in host runs on.
package com.intellij.openapi.module;

import com.intellij.pom.java.LanguageLevel;
import org.jetbrains.annotations.NotNull;

public final class LanguageLevelUtil {
  private LanguageLevelUtil() {
  }

  public static @NotNull LanguageLevel getEffectiveLanguageLevel(@NotNull Module module) {
    return new LanguageLevel(Runtime.version().feature(), false);
  }
}
