package com.intellij.uml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.testFramework.LightVirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system of diagram files: {@code uml://<provider id>/<qualified name of the diagram's element>}. The same URL
 * always gives the same file, so a diagram opens in one editor tab.
 */
public final class UmlVirtualFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "uml";

  private static final Key<Boolean> INITIALIZED = Key.create("Diagram.File.Initialized");

  private final @NotNull Map<String, UmlVirtualFile> myFiles = new ConcurrentHashMap<>();

  public static @NotNull UmlVirtualFileSystem getInstance() {
    return (UmlVirtualFileSystem)VirtualFileManager.getInstance().getFileSystem(PROTOCOL);
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return myFiles.computeIfAbsent(path, p -> new UmlVirtualFile(this, p));
  }

  /**
   * Marks the file as ready to be opened: its diagram has been built.
   */
  public static void setInitialized(@NotNull UmlVirtualFile file) {
    file.putUserData(INITIALIZED, Boolean.TRUE);
  }

  public static boolean isInitialized(@NotNull VirtualFile file) {
    return Boolean.TRUE.equals(file.getUserData(INITIALIZED));
  }

  /**
   * A diagram file: it has no content of its own, only the name shown on its tab and the project it belongs to.
   */
  public static final class UmlVirtualFile extends LightVirtualFile {
    private final @NotNull UmlVirtualFileSystem myFileSystem;
    private final @NotNull String myPath;
    private volatile @NotNull @Nls String myPresentableName;
    private volatile @Nullable Project myProject;

    private UmlVirtualFile(@NotNull UmlVirtualFileSystem fileSystem, @NotNull String path) {
      super(path.substring(path.lastIndexOf('/') + 1));
      myFileSystem = fileSystem;
      myPath = path;
      myPresentableName = getName();
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return myFileSystem;
    }

    @Override
    public @NotNull String getPath() {
      return myPath;
    }

    /**
     * The id of the diagram provider, the first part of the path.
     */
    public @NotNull String getProviderId() {
      int slash = myPath.indexOf('/');
      return slash < 0 ? myPath : myPath.substring(0, slash);
    }

    @Override
    public @NotNull @Nls String getPresentableName() {
      return myPresentableName;
    }

    public void setPresentableName(@NotNull @Nls String presentableName) {
      myPresentableName = presentableName;
    }

    public @Nullable Project getProject() {
      return myProject;
    }

    public void setProject(@Nullable Project project) {
      myProject = project;
    }

    @Override
    public boolean isWritable() {
      return false;
    }
  }
}
