// Stand-in for the host platform's SingleRootFileViewProvider: one language, one PsiFile, made by the language's
// ParserDefinition.createFile (a plain-text file where no parser definition is registered).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import host.PsiPlainTextFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final boolean myEventSystemEnabled;
  private final Language myBaseLanguage;
  private volatile PsiFile myPsiFile;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    this(manager, file, true);
  }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, eventSystemEnabled, languageOf(file));
  }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled,
                                    @NotNull Language language) {
    myManager = manager;
    myVirtualFile = file;
    myEventSystemEnabled = eventSystemEnabled;
    myBaseLanguage = language;
  }

  private static @NotNull Language languageOf(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile && ((LightVirtualFile)file).getLanguage() != null) return ((LightVirtualFile)file).getLanguage();
    FileType type = file.getFileType();
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : PlainTextLanguage.INSTANCE;
  }

  @Override
  public @NotNull PsiManager getManager() {
    return myManager;
  }

  @Override
  public @NotNull CharSequence getContents() {
    com.intellij.openapi.editor.Document document =
      com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(myVirtualFile);
    if (document != null) return document.getImmutableCharSequence();
    if (myVirtualFile instanceof LightVirtualFile) return ((LightVirtualFile)myVirtualFile).getContent();
    try {
      return VfsUtilCore.loadText(myVirtualFile);
    }
    catch (IOException e) {
      return "";
    }
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    return Collections.singleton(myBaseLanguage);
  }

  @Override
  public @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myBaseLanguage) return null;
    PsiFile file = myPsiFile;
    if (file == null) {
      synchronized (this) {
        file = myPsiFile;
        if (file == null) myPsiFile = file = createFile(myBaseLanguage);
      }
    }
    return file;
  }

  /**
   * Unlike the host platform, this stub makes no binary or large-file PSI: every file, whatever
   * its type or size, goes to its language's parser definition.
   */
  protected @Nullable PsiFile createFile(@NotNull Language language) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) return new PsiPlainTextFileImpl(this);
    return definition.createFile(this);
  }

  @Override
  public @NotNull List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(myBaseLanguage);
    return file == null ? Collections.emptyList() : Collections.singletonList(file);
  }

  @Override
  public boolean isEventSystemEnabled() {
    return myEventSystemEnabled;
  }

  @Override
  public boolean isPhysical() {
    return myEventSystemEnabled && !(myVirtualFile instanceof LightVirtualFile);
  }

  @Override
  public long getModificationStamp() {
    return myVirtualFile.getModificationStamp();
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    PsiFile file = getPsi(myBaseLanguage);
    return file == null ? null : file.findElementAt(offset);
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset, @NotNull Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  @Override
  public @NotNull FileType getFileType() {
    return myVirtualFile.getFileType();
  }

  @Override
  public @NotNull FileViewProvider createCopy(@NotNull VirtualFile copy) {
    return new SingleRootFileViewProvider(myManager, copy, false, myBaseLanguage);
  }

  /**
   * Files over 2.5 MB get no syntax analysis.
   */
  public static boolean isTooLargeForIntelligence(@NotNull VirtualFile file) {
    // The limit is fixed at 2,500,000 bytes in this stub, while the host platform reads it from a
    // setting that can be changed.
    return file.getLength() > 2_500_000L;
  }
}
