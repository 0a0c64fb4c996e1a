// Stand-in for the host platform's FileChooserDescriptor: what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseJarsAsFiles;
  private final boolean myChooseJarContents;
  private final boolean myChooseMultiple;
  private String myTitle = "";
  private String myDescription = "";
  private boolean myHideIgnored = true;
  private boolean myForcedToUseIdeaFileChooser;
  private FileType myFileType;
  private com.intellij.openapi.util.Condition<? super VirtualFile> myFileFilter;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars;
    myChooseJarsAsFiles = chooseJarsAsFiles;
    myChooseJarContents = chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  public boolean isChooseMultiple() {
    return myChooseMultiple;
  }

  /** Folders when folders may be chosen; files when files may be, and of the file type if one is set. */
  public boolean isFileSelectable(@Nullable VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return myChooseFolders;
    if (myFileFilter != null && !myFileFilter.value(file)) return false;
    return myChooseFiles && (myFileType == null || file.getFileType() == myFileType
                             || myFileType.getDefaultExtension().equalsIgnoreCase(String.valueOf(file.getExtension())));
  }

  /** Only files the filter accepts may be chosen (folders as before). */
  public @NotNull FileChooserDescriptor withFileFilter(@Nullable com.intellij.openapi.util.Condition<? super VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  public @NotNull FileChooserDescriptor withFileFilter(@Nullable FileType fileType) {
    myFileType = fileType;
    return this;
  }

  /** Asks for the IDE's own chooser rather than the system's (the stand-in has only the Swing one). */
  public void setForcedToUseIdeaFileChooser(boolean forcedToUseIdeaFileChooser) {
    myForcedToUseIdeaFileChooser = forcedToUseIdeaFileChooser;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public @NotNull FileChooserDescriptor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public boolean isHideIgnored() {
    return myHideIgnored;
  }

  public void setHideIgnored(boolean hideIgnored) {
    myHideIgnored = hideIgnored;
  }

  private java.util.List<VirtualFile> myRoots = java.util.List.of();

  /** The folders the chooser starts from; empty means the whole file system. */
  public java.util.List<VirtualFile> getRoots() {
    return myRoots;
  }

  public void setRoots(java.util.List<VirtualFile> roots) {
    myRoots = java.util.List.copyOf(roots);
  }

  public void setRoots(VirtualFile... roots) {
    setRoots(java.util.List.of(roots));
  }

  /** Whether the chooser shows the file: hidden ones (name starting with a dot) only when asked to. */
  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return showHiddenFiles || !file.getName().startsWith(".");
  }
}
