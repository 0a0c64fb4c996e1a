// Stand-in for the host platform's FileTypeManager: file types from the descriptors' <fileType> extensions
// (by extensions, fileNames and fileNamesCaseInsensitive attributes, or the type's own isMyFileType), plain text for *.txt, unknown otherwise.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager ourInstance = new FileTypeManager();
  private final Map<String, FileType> myRuntimeExtensions = new LinkedHashMap<>();

  public static @NotNull FileTypeManager getInstance() {
    return ourInstance;
  }

  private static List<String> split(@Nullable String value) {
    if (value == null || value.isEmpty()) return Collections.emptyList();
    return Arrays.asList(value.split(";"));
  }

  private static @Nullable FileType typeOf(@NotNull ExtensionDecl decl) {
    Object instance = Registry.extensionInstance(decl);
    return instance instanceof FileType ? (FileType)instance : null;
  }

  @Override
  public FileType @NotNull [] getRegisteredFileTypes() {
    Set<FileType> types = new LinkedHashSet<>();
    types.add(PlainTextFileType.INSTANCE);
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.fileType")) {
      FileType type = typeOf(decl);
      if (type != null) types.add(type);
    }
    types.addAll(myRuntimeExtensions.values());
    return types.toArray(FileType.EMPTY_ARRAY);
  }

  @Override
  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    if (file.isDirectory()) return UnknownFileType.INSTANCE;
    for (FileType type : getRegisteredFileTypes()) {
      if (type instanceof com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile &&
          ((com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile)type).isMyFileType(file)) {
        return type;
      }
    }
    // No content-based detection follows here, unlike the platform, whose file type detectors can
    // still identify a file that its name does not match.
    return getFileTypeByFileName(file.getName());
  }

  @Override
  public @NotNull FileType getFileTypeByFileName(@NotNull CharSequence fileName) {
    String name = fileName.toString();
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.fileType")) {
      Map<String, String> attributes = decl.getAttributes();
      if (split(attributes.get("fileNames")).contains(name) ||
          split(attributes.get("fileNamesCaseInsensitive")).stream().anyMatch(name::equalsIgnoreCase)) {
        FileType type = typeOf(decl);
        if (type != null) return type;
      }
    }
    // the longest extension first: "d.ts" before "ts"
    String lower = name.toLowerCase(Locale.ROOT);
    for (int dot = lower.indexOf('.'); dot >= 0; dot = lower.indexOf('.', dot + 1)) {
      FileType type = findByExtension(lower.substring(dot + 1));
      if (type != null) return type;
    }
    return UnknownFileType.INSTANCE;
  }

  private @Nullable FileType findByExtension(@NotNull String extension) {
    FileType runtime = myRuntimeExtensions.get(extension);
    if (runtime != null) return runtime;
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.fileType")) {
      if (split(decl.getAttributes().get("extensions")).stream().anyMatch(extension::equalsIgnoreCase)) {
        FileType type = typeOf(decl);
        if (type != null) return type;
      }
    }
    if (extension.equals("txt")) return PlainTextFileType.INSTANCE;
    return null;
  }

  @Override
  public @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    FileType type = findByExtension(extension.toLowerCase(Locale.ROOT));
    return type == null ? UnknownFileType.INSTANCE : type;
  }

  @Override
  public @Nullable FileType findFileTypeByName(@NotNull String fileTypeName) {
    for (FileType type : getRegisteredFileTypes()) {
      if (type.getName().equals(fileTypeName)) return type;
    }
    return null;
  }

  public @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language) {
    for (FileType type : getRegisteredFileTypes()) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return (LanguageFileType)type;
    }
    return null;
  }

  public @NotNull FileType getStdFileType(@NotNull String fileTypeName) {
    FileType type = findFileTypeByName(fileTypeName);
    return type == null ? PlainTextFileType.INSTANCE : type;
  }

  public @NotNull List<FileNameMatcher> getAssociations(@NotNull FileType type) {
    List<FileNameMatcher> result = new ArrayList<>();
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.fileType")) {
      if (typeOf(decl) != type) continue;
      Map<String, String> attributes = decl.getAttributes();
      for (String name : split(attributes.get("fileNames"))) result.add(new ExactFileNameMatcher(name, false));
      for (String name : split(attributes.get("fileNamesCaseInsensitive"))) result.add(new ExactFileNameMatcher(name, true));
      for (String ext : split(attributes.get("extensions"))) result.add(new WildcardFileNameMatcher("*." + ext));
    }
    return result;
  }

  /** Associates [extension] with [type] at run time (as a test does). */
  public void associateExtension(@NotNull FileType type, @NotNull String extension) {
    myRuntimeExtensions.put(extension.toLowerCase(Locale.ROOT), type);
  }

  public boolean isFileIgnored(@NotNull String name) {
    // Always false in this stub; the platform matches the name against its list of ignored files
    // and folders.
    return false;
  }
}
