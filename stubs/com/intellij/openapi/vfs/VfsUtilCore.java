// Stand-in for the host platform's VfsUtilCore: path arithmetic and text loading over VirtualFiles.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class VfsUtilCore {
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    VirtualFile parent = strict ? file.getParent() : file;
    while (parent != null) {
      if (parent.equals(ancestor)) return true;
      parent = parent.getParent();
    }
    return false;
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    if (file.equals(ancestor)) return "";
    StringBuilder sb = new StringBuilder();
    for (VirtualFile f = file; f != null && !f.equals(ancestor); f = f.getParent()) {
      if (sb.length() > 0) sb.insert(0, separator);
      sb.insert(0, f.getName());
    }
    return sb.toString();
  }

  public static @Nullable String findRelativePath(@NotNull VirtualFile src, @NotNull VirtualFile dst, char separatorChar) {
    VirtualFile common = getCommonAncestor(src, dst);
    if (common == null) return null;
    StringBuilder sb = new StringBuilder();
    for (VirtualFile f = src.isDirectory() ? src : src.getParent(); f != null && !f.equals(common); f = f.getParent()) {
      sb.append("..").append(separatorChar);
    }
    sb.append(getRelativePath(dst, common, separatorChar));
    return sb.toString();
  }

  public static @Nullable VirtualFile getCommonAncestor(@NotNull VirtualFile file1, @NotNull VirtualFile file2) {
    for (VirtualFile f = file1; f != null; f = f.getParent()) {
      if (isAncestor(f, file2, false)) return f;
    }
    return null;
  }

  public static @Nullable VirtualFile getCommonAncestor(@NotNull Collection<? extends VirtualFile> files) {
    VirtualFile common = null;
    for (VirtualFile file : files) {
      common = common == null ? file : getCommonAncestor(common, file);
      if (common == null) return null;
    }
    return common;
  }

  public static @NotNull File virtualToIoFile(@NotNull VirtualFile file) {
    return new File(file.getPath());
  }

  public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  public static @NotNull String pathToUrl(@NotNull String path) {
    return VirtualFileManager.constructUrl(LocalFileSystem.PROTOCOL, path);
  }

  public static @NotNull String urlToPath(@Nullable String url) {
    return url == null ? "" : VirtualFileManager.extractPath(url);
  }

  public static @NotNull String fixIDEAUrl(@NotNull String url) {
    // This stub returns the URL unchanged, whereas the platform's fixIDEAUrl rewrites IDE-style
    // URLs into a form java.net.URL accepts.
    return url;
  }

  public static @Nullable VirtualFile findRelativeFile(@NotNull String uri, @Nullable VirtualFile base) {
    if (base != null) {
      VirtualFile file = base.isDirectory() ? base.findFileByRelativePath(uri) : base.getParent() == null ? null : base.getParent().findFileByRelativePath(uri);
      if (file != null) return file;
    }
    return LocalFileSystem.getInstance().findFileByPath(uri);
  }

  public static @Nullable VirtualFile convertFromUrl(@NotNull URL url) {
    // jar:file:/archive.jar!/entry: the entry in the archive
    if (JarFileSystem.PROTOCOL.equals(url.getProtocol()) && url.getPath().startsWith("file:")) {
      return JarFileSystem.getInstance().findFileByPath(java.net.URI.create(url.getPath()).getPath());
    }
    return VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm().replaceFirst("^file:/+", "file:///"));
  }

  public static boolean hasInvalidFiles(@NotNull Iterable<? extends VirtualFile> files) {
    for (VirtualFile file : files) {
      if (!file.isValid()) return true;
    }
    return false;
  }

  public static @NotNull Set<VirtualFile> createCompactVirtualFileSet() {
    return new LinkedHashSet<>();
  }

  public static @NotNull Set<VirtualFile> createCompactVirtualFileSet(@NotNull Collection<? extends VirtualFile> files) {
    return new LinkedHashSet<>(files);
  }

  public static boolean pathEqualsTo(@NotNull VirtualFile file, @NotNull String path) {
    return file.getPath().equals(path.replace('\\', '/'));
  }

  /** Visits the file and, while the visitor agrees, the folders' children below it. */
  public static void visitChildrenRecursively(@NotNull VirtualFile file, @NotNull VirtualFileVisitor<?> visitor) {
    // This stub asks only visitFile and recurses into every folder it approves. It never calls
    // afterChildrenVisited and ignores the visitor's options, both of which the platform's
    // VirtualFileVisitor honours.
    if (visitor.visitFile(file) && file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        visitChildrenRecursively(child, visitor);
      }
    }
  }

  /** Whether the file or one of its parents is one of the roots. */
  public static boolean isUnder(@NotNull VirtualFile file, @Nullable Set<? extends VirtualFile> roots) {
    if (roots == null || roots.isEmpty()) return false;
    for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
      if (roots.contains(parent)) return true;
    }
    return false;
  }
}
