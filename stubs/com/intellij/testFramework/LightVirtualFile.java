// Stand-in for the host platform's LightVirtualFile: a VirtualFile that lives in memory only (a name and a text).
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the file's text in memory: byte reads encode it in the file's charset, and a stream from
 * getOutputStream replaces the text and advances the modification stamp when it is closed. The
 * file type falls back to a lookup by name, and the language falls back to that type's language.
 * It has no parent or children, its path is a slash plus the name, and its file system finds no
 * file by path.
 */
public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem ourFileSystem = new VirtualFileSystem() {
    @Override
    public @NotNull String getProtocol() {
      return "mock";
    }

    @Override
    public @Nullable VirtualFile findFileByPath(@NotNull String path) {
      return null;
    }
  };

  private String myName;
  private CharSequence myContent;
  private @Nullable FileType myFileType;
  private @Nullable Language myLanguage;
  private long myModStamp = System.nanoTime();
  private boolean myWritable = true;
  private boolean myValid = true;
  private @Nullable VirtualFile myOriginalFile;

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(@NotNull String name) {
    this(name, "");
  }

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
    this(name, (FileType)null, content);
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text) {
    this(name, fileType, text, System.currentTimeMillis());
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myContent = text;
    myModStamp = modificationStamp;
  }

  public LightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    this(name, language.getAssociatedFileType(), text);
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    if (myLanguage != null) return myLanguage;
    FileType type = getFileType();
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : null;
  }

  public void setLanguage(@Nullable Language language) {
    myLanguage = language;
  }

  public @NotNull CharSequence getContent() {
    return myContent;
  }

  public void setContent(Object requestor, @NotNull CharSequence content, boolean fireEvent) {
    myContent = content;
    myModStamp++;
  }

  public void setFileType(@Nullable FileType fileType) {
    myFileType = fileType;
  }

  public @Nullable VirtualFile getOriginalFile() {
    return myOriginalFile;
  }

  public void setOriginalFile(@Nullable VirtualFile originalFile) {
    myOriginalFile = originalFile;
  }

  @Override
  public @NotNull FileType getFileType() {
    return myFileType != null ? myFileType : FileTypeManager.getInstance().getFileTypeByFileName(myName);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    return ourFileSystem;
  }

  @Override
  public @NotNull String getPath() {
    return "/" + myName;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  @Override
  public void setWritable(boolean writable) {
    myWritable = writable;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  public void setValid(boolean valid) {
    myValid = valid;
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public void rename(Object requestor, @NotNull String newName) {
    myName = newName;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    return myContent.toString().getBytes(getCharset());
  }

  @Override
  public @NotNull InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        setContent(requestor, new String(toByteArray(), getCharset()), true);
      }
    };
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public long getTimeStamp() {
    return 0;
  }

  @Override
  public long getModificationStamp() {
    return myModStamp;
  }

  @Override
  public String toString() {
    return "LightVirtualFile: " + getPresentableUrl();
  }
}
