// Stand-in for the Kotlin plug-in's KotlinLanguage.
package org.jetbrains.kotlin.idea;

import com.intellij.lang.Language;

public final class KotlinLanguage extends Language {
  public static final KotlinLanguage INSTANCE = new KotlinLanguage();

  private KotlinLanguage() {
    super("kotlin");
  }
}
