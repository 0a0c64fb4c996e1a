// Stand-in for the host platform's PsiDirectory implementation: a folder on disk as PSI.
package host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public @NotNull String getName() {
    return myFile.getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    try {
      myFile.rename(this, name);
      return this;
    }
    catch (IOException e) {
      // No checkSetName runs first, and a failed rename comes out as
      // UnsupportedOperationException, where the platform's directory throws
      // IncorrectOperationException.
      throw new UnsupportedOperationException(e);
    }
  }

  @Override
  public @NotNull Project getProject() {
    return myManager.getProject();
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public @Nullable PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    return getParentDirectory();
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public PsiDirectory @NotNull [] getSubdirectories() {
    List<PsiDirectory> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      if (child.isDirectory()) result.add(myManager.findDirectory(child));
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  @Override
  public PsiFile @NotNull [] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiFile file = child.isDirectory() ? null : myManager.findFile(child);
      if (file != null) result.add(file);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    // Subdirectories come first and files after them, rather than in the virtual file's child
    // order that the platform's directory follows.
    List<PsiElement> result = new ArrayList<>(List.of(getSubdirectories()));
    result.addAll(List.of(getFiles()));
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public @Nullable PsiDirectory findSubdirectory(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null ? null : myManager.findDirectory(child);
  }

  @Override
  public @Nullable PsiFile findFile(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  @Override
  public @NotNull PsiDirectory createSubdirectory(@NotNull String name) {
    try {
      return myManager.findDirectory(myFile.createChildDirectory(this, name));
    }
    catch (IOException e) {
      // Here and in createFile no checkCreateSubdirectory or checkCreateFile runs, and a failure
      // throws UnsupportedOperationException instead of the platform's
      // IncorrectOperationException.
      throw new UnsupportedOperationException(e);
    }
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull String name) {
    try {
      return myManager.findFile(myFile.createChildData(this, name));
    }
    catch (IOException e) {
      throw new UnsupportedOperationException(e);
    }
  }

  /** A copy of the file (its name and text) made in the directory. */
  @Override
  public PsiElement add(@NotNull PsiElement element) {
    if (!(element instanceof PsiFile file)) throw new com.intellij.util.IncorrectOperationException("only files are added to a directory here");
    try {
      VirtualFile child = myFile.createChildData(this, file.getName());
      child.setBinaryContent(file.getText().getBytes(java.nio.charset.StandardCharsets.UTF_8));
      return myManager.findFile(child);
    }
    catch (IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  @Override
  public String getText() {
    return "";
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitDirectory(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl)o).myFile.equals(myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
