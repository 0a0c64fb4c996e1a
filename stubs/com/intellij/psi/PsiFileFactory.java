// Stand-in for the host platform's PsiFileFactory: parses a text into a PsiFile held in memory.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactory {
  public static final com.intellij.openapi.util.Key<PsiFile> ORIGINAL_FILE = com.intellij.openapi.util.Key.create("ORIGINAL_FILE");

  private final Project myProject;

  public PsiFileFactory(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Builds a new factory on each call, where the platform hands out one project service.
   */
  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  public @Nullable PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText("foo.bar", language, text, false, true);
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText(name, language, text, true, true);
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                              boolean eventSystemEnabled, boolean markAsCopy) {
    LightVirtualFile file = new LightVirtualFile(name, language, text);
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), file, eventSystemEnabled, language).getPsi(language);
  }

  public @NotNull PsiFile createFileFromText(@NotNull String fileName, @NotNull FileType fileType, @NotNull CharSequence text) {
    Language language = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : PlainTextLanguage.INSTANCE;
    LightVirtualFile file = new LightVirtualFile(fileName, fileType, text);
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), file, false, language).getPsi(language);
  }

  public @NotNull PsiFile createFileFromText(@NotNull String fileName, @NotNull FileType fileType, @NotNull CharSequence text,
                                             long modificationStamp, boolean eventSystemEnabled) {
    // The stamp is dropped and events stay off here, where the platform applies both.
    return createFileFromText(fileName, fileType, text);
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                              boolean eventSystemEnabled, boolean markAsCopy, boolean noSizeLimit) {
    // noSizeLimit is ignored here; in the platform it lifts the file size limit for the new file.
    return createFileFromText(name, language, text, eventSystemEnabled, markAsCopy);
  }

  /** A copy of {@code original} (same name and language) holding the given text. */
  public @Nullable PsiFile createFileFromText(@NotNull CharSequence text, @NotNull PsiFile original) {
    return createFileFromText(original.getName(), original.getLanguage(), text, false, true);
  }

  public @NotNull PsiFile createFileFromText(@NotNull String fileName, @NotNull String text) {
    LightVirtualFile file = new LightVirtualFile(fileName, text);
    FileViewProvider provider = new SingleRootFileViewProvider(PsiManager.getInstance(myProject), file, false);
    return provider.getPsi(provider.getBaseLanguage());
  }
}
