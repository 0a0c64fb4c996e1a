package com.intellij.lang.javascript.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript file is of the dialect of its language level (the level JSLanguageLevelPusher puts on its folder, else the
 * project's), so the dialect's parser definition parses it; null for files of other types.
 */
public final class JSLanguageSubstitutor extends LanguageSubstitutor {
  @Override
  public @Nullable Language getLanguage(@NotNull VirtualFile file, @NotNull Project project) {
    return DialectDetector.getLanguageDialectForJSFile(file, project);
  }
}
