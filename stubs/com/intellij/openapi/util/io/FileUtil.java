// Stand-in for the host platform's FileUtil: path normalisation and file deletion.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.stream.Stream;

public final class FileUtil extends FileUtilRt {
  /** Reads the whole stream as UTF-8 text and closes it. */
  public static @org.jetbrains.annotations.NotNull String loadTextAndClose(@org.jetbrains.annotations.NotNull java.io.InputStream stream) throws java.io.IOException {
    try (stream) {
      return new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
  }

  /** The parts joined with the '/' separator. */
  public static @NotNull String join(@NotNull String @NotNull ... parts) {
    return String.join("/", parts);
  }

  /** Creates the directory and its parents; true when it exists afterwards. */
  public static boolean createDirectory(@NotNull File path) {
    return path.isDirectory() || path.mkdirs();
  }

  private FileUtil() {
  }

  /** True when the two file names are equal, ignoring case where the file system does. */
  public static boolean namesEqual(@org.jetbrains.annotations.Nullable String name1, @org.jetbrains.annotations.Nullable String name2) {
    if (name1 == null || name2 == null) return name1 == name2;
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
  }

  /** True when the two paths name the same file once normalised (case-insensitive where the file system is). */
  public static boolean pathsEqual(@org.jetbrains.annotations.Nullable String path1, @org.jetbrains.annotations.Nullable String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    String first = toCanonicalPath(path1, '/');
    String second = toCanonicalPath(path2, '/');
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive ? first.equals(second) : first.equalsIgnoreCase(second);
  }

  /** Replaces the user's home folder at the start of the path with "~". */
  public static boolean filesEqual(@org.jetbrains.annotations.Nullable File file1, @org.jetbrains.annotations.Nullable File file2) {
    return file1 == null || file2 == null ? file1 == file2 : pathsEqual(file1.getPath(), file2.getPath());
  }

  public static @NotNull String getLocationRelativeToUserHome(@NotNull String path) {
    String home = System.getProperty("user.home");
    if (home != null && !home.isEmpty() && (path.equals(home) || path.startsWith(home + File.separator))) {
      return "~" + path.substring(home.length());
    }
    return path;
  }

  /** The names of the path's parts, split at '/' or '\\', empty parts left out. */
  public static @NotNull java.util.List<String> splitPath(@NotNull String path) {
    java.util.List<String> parts = new java.util.ArrayList<>();
    for (String part : path.split("[/\\\\]")) {
      if (!part.isEmpty()) parts.add(part);
    }
    return parts;
  }

  /** The path with "." and ".." and repeated separators folded, with '/' as the separator. */
  public static String toCanonicalPath(@org.jetbrains.annotations.Nullable String path) {
    return path == null ? null : toCanonicalPath(path, '/');
  }

  /**
   * Folds "." and ".." and repeated separators; the result uses the given separator.
   */
  public static @NotNull String toCanonicalPath(@NotNull String path, char separatorChar) {
    String normalized = path.replace('\\', '/');
    boolean absolute = normalized.startsWith("/");
    Deque<String> parts = new ArrayDeque<>();
    for (String part : normalized.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..")) {
        if (!parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
        else if (!absolute) parts.addLast(part);
        continue;
      }
      parts.addLast(part);
    }
    String result = (absolute ? "/" : "") + String.join("/", parts);
    return result.replace('/', separatorChar);
  }

  /** The name with anything but letters, digits, '_', '-' and '.' replaced by '_'. */
  public static @NotNull String sanitizeFileName(@NotNull String name) {
    return sanitizeFileName(name, true);
  }

  /** The name with each character that a file name can't hold (strict: anything but letters, digits, '_', '-', '.') replaced by '_'. */
  public static @NotNull String sanitizeFileName(@NotNull String name, boolean strict) {
    StringBuilder result = new StringBuilder(name.length());
    for (char c : name.toCharArray()) {
      boolean allowed = strict ? Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' : c >= 32 && "/\\:*?\"<>|".indexOf(c) < 0;
      result.append(allowed ? c : '_');
    }
    return result.toString();
  }

  /** True when file is under ancestor (or is ancestor itself unless strict); both are paths with '/' or '\\'. */
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
    String a = toCanonicalPath(ancestor, '/');
    String f = toCanonicalPath(file, '/');
    if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
    if (f.equals(a)) return !strict;
    return f.startsWith(a + "/");
  }

  /**
   * The path of the file relative to the base folder, with ".." for each level the file lies outside it; null when they
   * share no root.
   */
  public static @org.jetbrains.annotations.Nullable String getRelativePath(@NotNull String basePath, @NotNull String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Paths.get(basePath.replace(separator, File.separatorChar)).normalize();
    java.nio.file.Path file = java.nio.file.Paths.get(filePath.replace(separator, File.separatorChar)).normalize();
    if (base.getRoot() == null ? file.getRoot() != null : !base.getRoot().equals(file.getRoot())) return null;
    String relative = base.relativize(file).toString();
    return relative.isEmpty() ? "." : relative.replace(File.separatorChar, separator);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\") ||
           path.length() >= 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' && (path.charAt(2) == '\\' || path.charAt(2) == '/');
  }

  public static boolean exists(@org.jetbrains.annotations.Nullable String path) {
    return path != null && new File(path).exists();
  }

  /**
   * Deletes a file or a directory with its contents; true when nothing is left.
   */
  public static boolean delete(@NotNull File file) {
    Path path = file.toPath();
    if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return true;
    try (Stream<Path> walk = Files.walk(path)) {
      for (Path p : (Iterable<Path>)walk.sorted(Comparator.reverseOrder())::iterator) {
        Files.deleteIfExists(p);
      }
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }
  public static @NotNull File createTempFile(@NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix, boolean deleteOnExit)
    throws java.io.IOException {
    File file = File.createTempFile(prefix.length() < 3 ? (prefix + "___").substring(0, 3) : prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  /** A new temp file in the folder (made if missing), deleted when the JVM exits; with create false only its name is taken. */
  public static @NotNull File createTempFile(@NotNull File dir, @NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix, boolean create)
    throws IOException {
    Files.createDirectories(dir.toPath());
    File file = File.createTempFile(prefix, suffix, dir);
    if (!create) Files.delete(file.toPath());
    file.deleteOnExit();
    return file;
  }

  public static @NotNull File createTempFile(@NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix) throws IOException {
    return createTempFile(prefix, suffix, false);
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix, boolean deleteOnExit) throws IOException {
    File dir = createTempDirectory(prefix, suffix);
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix) throws IOException {
    return java.nio.file.Files.createTempDirectory(prefix + (suffix != null ? suffix : "")).toFile();
  }

  /** A new folder inside dir (made if missing), deleted when the JVM exits. */
  public static @NotNull File createTempDirectory(@NotNull File dir, @NotNull String prefix, @org.jetbrains.annotations.Nullable String suffix) throws IOException {
    Files.createDirectories(dir.toPath());
    File file = Files.createTempDirectory(dir.toPath(), prefix + (suffix != null ? suffix : "")).toFile();
    file.deleteOnExit();
    return file;
  }

  /** Moves the file or folder to the target path. */
  public static void rename(@NotNull File source, @NotNull File target) throws IOException {
    Files.move(source.toPath(), target.toPath());
  }

  /** Copies the files and folders inside fromDir into toDir. */
  /** Copies the file's content to the target, creating the target's folder. */
  public static void copy(@NotNull File fromFile, @NotNull File toFile) throws IOException {
    File parent = toFile.getAbsoluteFile().getParentFile();
    if (parent != null) java.nio.file.Files.createDirectories(parent.toPath());
    java.nio.file.Files.copy(fromFile.toPath(), toFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the files and folders inside fromDir into toDir, which is created when absent. */
  public static void copyDir(@NotNull File fromDir, @NotNull File toDir) throws IOException {
    copyDirContent(fromDir, toDir);
  }

  public static void copyDirContent(@NotNull File fromDir, @NotNull File toDir) throws IOException {
    java.nio.file.Path from = fromDir.toPath();
    java.nio.file.Path to = toDir.toPath();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(from)) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)paths::iterator) {
        java.nio.file.Path target = to.resolve(from.relativize(path).toString());
        if (java.nio.file.Files.isDirectory(path)) java.nio.file.Files.createDirectories(target);
        else java.nio.file.Files.copy(path, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  public static @NotNull String toSystemDependentName(@NotNull String path, char separatorChar) {
    return path.replace('/', separatorChar).replace('\\', separatorChar);
  }

  public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException {
    java.nio.file.Files.writeString(file.toPath(), text);
  }

  public static void writeToFile(@NotNull File file, @NotNull String text, @NotNull java.nio.charset.Charset charset) throws IOException {
    java.nio.file.Files.writeString(file.toPath(), text, charset);
  }

  /** Makes the file's parent folders; false when they can't be made. */
  public static boolean createParentDirs(@NotNull File file) {
    File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }

  /** Makes an empty file (and its parent folders) unless it exists; whether it exists after. */
  public static boolean createIfDoesntExist(@NotNull File file) {
    if (file.exists()) return true;
    try {
      return createParentDirs(file) && file.createNewFile();
    }
    catch (IOException e) {
      return false;
    }
  }

  public static @NotNull String loadFile(@NotNull File file) throws IOException {
    return java.nio.file.Files.readString(file.toPath());
  }

  /** Whether the path is absolute on any platform: starting with a slash or a drive letter. */
  public static boolean isAbsolutePlatformIndependent(@NotNull String path) {
    return path.startsWith("/") || path.startsWith("\\") || path.length() > 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))
                                                        && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  public static @NotNull String getLocationRelativeToUserHome(@NotNull String path, boolean unixOnly) {
    return unixOnly && File.separatorChar == '\\' ? path : getLocationRelativeToUserHome(path);
  }

  /** The root of an absolute path: "/" for "/a/b", "C:" for "C:/a"; null for a relative path. */
  public static @org.jetbrains.annotations.Nullable String extractRootPath(@NotNull String path) {
    if (path.length() > 1 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) return path.substring(0, 2);
    if (path.startsWith("/")) return "/";
    return null;
  }
}
