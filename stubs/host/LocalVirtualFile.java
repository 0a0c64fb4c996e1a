// Stand-in for the host platform's local file implementation: a file of the persistent file system over a java.nio path.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

public class LocalVirtualFile extends com.intellij.openapi.vfs.newvfs.NewVirtualFile {
  private Path myPath;

  public LocalVirtualFile(@NotNull Path path) {
    myPath = path;
  }

  @Override
  public @NotNull String getName() {
    Path name = myPath.getFileName();
    return name == null ? myPath.toString() : name.toString();
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  @Override
  public @NotNull String getPath() {
    return myPath.toString().replace('\\', '/');
  }

  @Override
  public boolean isWritable() {
    return Files.isWritable(myPath);
  }

  @Override
  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  @Override
  public boolean isValid() {
    // Validity is looked up on disk at each call, unlike the host, where a file deleted outside
    // the IDE stays valid until a refresh processes the deletion.
    return Files.exists(myPath);
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public @Nullable VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : LocalFileSystem.getInstance().fileOf(parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (Stream<Path> list = Files.list(myPath)) {
      return list.sorted().map(p -> LocalFileSystem.getInstance().fileOf(p)).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
  }

  @Override
  public @Nullable VirtualFile findChild(@NotNull String name) {
    if (name.isEmpty() || name.contains("/")) return null;
    Path child = myPath.resolve(name);
    return Files.exists(child) ? LocalFileSystem.getInstance().fileOf(child) : null;
  }

  @Override
  public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    Path child = myPath.resolve(name);
    // An existing child is returned as it is, unlike the host, which throws an IOException when a
    // file of that name already exists.
    if (!Files.exists(child)) changed(new VFileCreateEvent(requestor, this, name, false), () -> Files.createFile(child));
    VirtualFileManager.getInstance().incModificationCount();
    LocalVirtualFile file = LocalFileSystem.getInstance().fileOf(child);
    file.contentChanged();
    return file;
  }

  @Override
  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    Path child = myPath.resolve(name);
    if (!Files.isDirectory(child)) changed(new VFileCreateEvent(requestor, this, name, true), () -> Files.createDirectories(child));
    VirtualFileManager.getInstance().incModificationCount();
    return LocalFileSystem.getInstance().fileOf(child);
  }

  @Override
  public void delete(Object requestor) throws IOException {
    changed(new VFileDeleteEvent(requestor, this), () -> {
      if (isDirectory()) {
        try (Stream<Path> walk = Files.walk(myPath)) {
          for (Path p : (Iterable<Path>)walk.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
      }
      else {
        Files.deleteIfExists(myPath);
      }
    });
    VirtualFileManager.getInstance().incModificationCount();
  }

  @Override
  public void rename(Object requestor, @NotNull String newName) throws IOException {
    Path oldPath = myPath;
    // No VFS_CHANGES event is published for a rename here, unlike the host, which sends a property
    // change event to the bulk listeners around it.
    VirtualFilePointerManager.getInstance().moveFile(this, () -> {
      myPath = Files.move(myPath, myPath.resolveSibling(newName));
      LocalFileSystem.getInstance().moved(oldPath, this);
    });
    VirtualFileManager.getInstance().incModificationCount();
  }

  @Override
  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    Path oldPath = myPath;
    // Likewise a move publishes no VFS_CHANGES event here, while the host sends a move event to
    // the bulk listeners.
    VirtualFilePointerManager.getInstance().moveFile(this, () -> {
      myPath = Files.move(myPath, newParent.toNioPath().resolve(getName()), StandardCopyOption.REPLACE_EXISTING);
      LocalFileSystem.getInstance().moved(oldPath, this);
    });
    VirtualFileManager.getInstance().incModificationCount();
  }

  /** Follows its renamed or moved folder to [path]. */
  public void movedTo(@NotNull Path path) {
    myPath = path;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }

  @Override
  public @NotNull InputStream getInputStream() throws IOException {
    return Files.newInputStream(myPath);
  }

  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    // as in the host, the content is written on close; a loaded document with no unsaved change follows the new content
    return new ByteArrayOutputStream() {
      private boolean myClosed;

      @Override
      public void close() throws IOException {
        if (myClosed) return;
        myClosed = true;
        // newModificationStamp and newTimeStamp are ignored here, so the file keeps whatever
        // modification time the disk gives it, while the host applies them.
        changed(new VFileContentChangeEvent(requestor, LocalVirtualFile.this), () -> {
          Files.write(myPath, toByteArray());
          FileDocumentManager documents = FileDocumentManager.getInstance();
          Document document = documents.getCachedDocument(LocalVirtualFile.this);
          if (document != null && !documents.isDocumentUnsaved(document) && !document.getText().equals(VfsUtilCore.loadText(LocalVirtualFile.this))) {
            documents.reloadFromDisk(document);
          }
          contentChanged();
        });
      }
    };
  }

  /** As in the host, a change is made between the VFS_CHANGES listeners' before and after, which the async file listeners' appliers go around. */
  private static void changed(@NotNull VFileEvent event, @NotNull ThrowableRunnable<IOException> change) throws IOException {
    List<VFileEvent> events = List.of(event);
    BulkFileListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES);
    try {
      VirtualFileManager.getInstance().fireEvents(events, () -> {
        publisher.before(events);
        try {
          change.run();
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        publisher.after(events);
      });
    }
    catch (UncheckedIOException e) {
      throw e.getCause();
    }
  }

  /** As in the host, a file's creation or content change through the VFS is a PSI change of its language in the open projects. */
  private void contentChanged() {
    if (!(getFileType() instanceof LanguageFileType type)) return;
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      PsiModificationTracker.getInstance(project).incModificationCount(type.getLanguage());
    }
  }

  @Override
  public long getLength() {
    try {
      return Files.size(myPath);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(myPath).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public @NotNull Path toNioPath() {
    return myPath;
  }

  @Override
  public @Nullable String getCanonicalPath() {
    try {
      return myPath.toRealPath().toString().replace('\\', '/');
    }
    catch (IOException e) {
      return getPath();
    }
  }

  /** Nothing to mark: the file reads the disk each time. */
  @Override
  public void markDirtyRecursively() {
  }
}
