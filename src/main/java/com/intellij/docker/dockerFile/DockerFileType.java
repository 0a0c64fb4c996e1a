/*
 * Registers the Dockerfile language file type, recognized by file name rather than extension, with
 * an empty default extension and UTF-8 reported for every file.
 */
package com.intellij.docker.dockerFile;

import com.intellij.docker.DockerIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Locale;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class DockerFileType extends LanguageFileType implements FileType, FileTypeIdentifiableByVirtualFile {
  public static final DockerFileType DOCKER_FILE_TYPE = new DockerFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "";

  private DockerFileType() {
    super(DockerLanguage.INSTANCE);
  }

  @Override
  @NotNull
  @NonNls
  public String getName() {
    return "Dockerfile";
  }

  @Override
  @NonNls
  @NotNull
  public String getDescription() {
    return "Dockerfile";
  }

  @Override
  @NotNull
  @NonNls
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return DockerIcons.DockerFile_1;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    return "UTF-8";
  }

  @Override
  public boolean isMyFileType(@NotNull VirtualFile file) {
    // A file matches when its name has no dot and starts with "dockerfile" in any case:
    // "Dockerfile" and "dockerfile-dev" match, "Dockerfile.prod" and "app.Dockerfile" don't.
    // Locale.ROOT keeps the lowercasing independent of the default locale.
    return hasNoExtension(file) && file.getNameWithoutExtension().toLowerCase(Locale.ROOT).startsWith(getName().toLowerCase(Locale.ROOT));
  }

  private static boolean hasNoExtension(@NotNull VirtualFile file) {
    return file.getName().indexOf('.') < 0;
  }
}
