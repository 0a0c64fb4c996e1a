// Stand-in for the host platform's JarFileSystem: the file system of files inside jar archives, read with java.util.jar
// (paths are "<archive path>!/<entry path>"; the files are read-only).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public abstract class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";
  public static final String JAR_SEPARATOR = "!/";

  /**
   * Each archive is opened once and kept open for the process, so a jar replaced on disk is still
   * read as it was first opened, unlike the host, which notices archive changes on refresh. A
   * failed open stores nothing and is tried again on the next lookup.
   */
  private static final Map<String, JarFile> ourArchives = new ConcurrentHashMap<>();

  private static final JarFileSystem ourInstance = new JarFileSystem() {
    @Override
    public @NotNull String getProtocol() {
      return PROTOCOL;
    }

    @Override
    public @Nullable VirtualFile findFileByPath(@NotNull String path) {
      int separator = path.indexOf(JAR_SEPARATOR);
      String archivePath = separator < 0 ? path : path.substring(0, separator);
      String entryPath = separator < 0 ? "" : path.substring(separator + JAR_SEPARATOR.length());
      while (entryPath.endsWith("/")) entryPath = entryPath.substring(0, entryPath.length() - 1);
      JarFile archive = openArchive(archivePath);
      if (archive == null) return null;
      if (entryPath.isEmpty()) return new EntryFile(this, archivePath, archive, "", true);
      ZipEntry entry = archive.getEntry(entryPath);
      if (entry != null && !entry.isDirectory()) return new EntryFile(this, archivePath, archive, entryPath, false);
      return entry != null || !childNames(archive, entryPath).isEmpty() ? new EntryFile(this, archivePath, archive, entryPath, true) : null;
    }
  };

  public static JarFileSystem getInstance() {
    return ourInstance;
  }

  /** The archive file that holds the given entry (on the local file system). */
  public @Nullable VirtualFile getLocalByEntry(@NotNull VirtualFile entry) {
    return entry instanceof EntryFile ? LocalFileSystem.getInstance().findFileByPath(((EntryFile)entry).myArchivePath) : null;
  }

  /** The root of the archive that holds the given entry, or null for a file outside every archive. */
  public @Nullable VirtualFile getRootByEntry(@NotNull VirtualFile entry) {
    return entry instanceof EntryFile ? findFileByPath(((EntryFile)entry).myArchivePath + JAR_SEPARATOR) : null;
  }

  private static @Nullable JarFile openArchive(@NotNull String archivePath) {
    if (!new File(archivePath).isFile()) return null;
    return ourArchives.computeIfAbsent(archivePath, p -> {
      try {
        return new JarFile(p);
      }
      catch (IOException e) {
        return null;
      }
    });
  }

  /** The names of the entries directly under the folder entry (the archive's root for ""). */
  private static @NotNull Set<String> childNames(@NotNull JarFile archive, @NotNull String folderPath) {
    String prefix = folderPath.isEmpty() ? "" : folderPath + "/";
    Set<String> names = new LinkedHashSet<>();
    for (Enumeration<? extends ZipEntry> entries = archive.entries(); entries.hasMoreElements(); ) {
      String name = entries.nextElement().getName();
      if (!name.startsWith(prefix) || name.length() == prefix.length()) continue;
      String rest = name.substring(prefix.length());
      int slash = rest.indexOf('/');
      names.add(slash < 0 ? rest : rest.substring(0, slash));
    }
    return names;
  }

  /** A file or folder inside an archive. */
  private static final class EntryFile extends VirtualFile {
    private final JarFileSystem myFileSystem;
    private final String myArchivePath;
    private final JarFile myArchive;
    private final String myEntryPath;
    private final boolean myDirectory;

    private EntryFile(@NotNull JarFileSystem fileSystem, @NotNull String archivePath, @NotNull JarFile archive, @NotNull String entryPath,
                      boolean directory) {
      myFileSystem = fileSystem;
      myArchivePath = archivePath;
      myArchive = archive;
      myEntryPath = entryPath;
      myDirectory = directory;
    }

    @Override
    public @NotNull String getName() {
      String path = myEntryPath.isEmpty() ? myArchivePath : myEntryPath;
      return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return myFileSystem;
    }

    @Override
    public @NotNull String getPath() {
      return myArchivePath + JAR_SEPARATOR + myEntryPath;
    }

    @Override
    public boolean isWritable() {
      return false;
    }

    @Override
    public boolean isDirectory() {
      return myDirectory;
    }

    @Override
    public boolean isValid() {
      // Always true, even after the entry or its archive is gone, unlike the host, which
      // invalidates such files.
      return true;
    }

    @Override
    public VirtualFile getParent() {
      if (myEntryPath.isEmpty()) return null;
      int slash = myEntryPath.lastIndexOf('/');
      // Each lookup builds a new EntryFile, unlike the host, which keeps one VirtualFile per path.
      // Identity checks therefore fail here, and only equals and hashCode, which compare paths,
      // match two lookups of the same entry.
      return new EntryFile(myFileSystem, myArchivePath, myArchive, slash < 0 ? "" : myEntryPath.substring(0, slash), true);
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!myDirectory) return EMPTY_ARRAY;
      List<VirtualFile> children = new ArrayList<>();
      for (String name : childNames(myArchive, myEntryPath)) {
        VirtualFile child = myFileSystem.findFileByPath(getPath() + (myEntryPath.isEmpty() ? "" : "/") + name);
        if (child != null) children.add(child);
      }
      return children.toArray(EMPTY_ARRAY);
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      ZipEntry entry = myDirectory ? null : myArchive.getEntry(myEntryPath);
      if (entry == null) throw new IOException("Not a file in " + myArchivePath + ": " + myEntryPath);
      try (InputStream stream = myArchive.getInputStream(entry)) {
        return stream.readAllBytes();
      }
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
      return new ByteArrayInputStream(contentsToByteArray());
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
      throw new IOException("Files inside archives are read-only: " + getPath());
    }

    @Override
    public long getLength() {
      ZipEntry entry = myDirectory ? null : myArchive.getEntry(myEntryPath);
      return entry == null ? 0 : entry.getSize();
    }

    @Override
    public long getTimeStamp() {
      // Reads the time of the entry itself, and a folder with no entry of its own gives 0.
      ZipEntry entry = myArchive.getEntry(myEntryPath);
      return entry == null ? 0 : entry.getTime();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof EntryFile other && other.getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
      return getPath().hashCode();
    }
  }
}
