// Stand-in for the Kotlin plug-in's LanguageVersionSettingsProviderUtils: no compiler settings are configured here, so files and projects get the latest stable API version.
package org.jetbrains.kotlin.idea.base.projectStructure;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.kotlin.config.ApiVersion;
import org.jetbrains.kotlin.config.LanguageVersionSettings;

public final class LanguageVersionSettingsProviderUtils {
  private LanguageVersionSettingsProviderUtils() {
  }

  public static @NotNull LanguageVersionSettings getLanguageVersionSettings(@NotNull PsiElement element) {
    return getLanguageVersionSettings(element.getProject());
  }

  public static @NotNull LanguageVersionSettings getLanguageVersionSettings(@NotNull Project project) {
    return () -> ApiVersion.LATEST_STABLE;
  }
}
