// Stand-in for the host platform's DiffContentFactory: makes the sides of a diff from texts.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory();

  public static DiffContentFactory getInstance() {
    return INSTANCE;
  }

  public DiffContent createEmpty() {
    return content("", null);
  }

  /**
   * Ignores the project and the line-separator flag and returns plain text, where the platform's
   * factory returns a document-backed content.
   */
  public DiffContent create(Project project, String text, FileType type, boolean respectLineSeparators) {
    return content(text, type);
  }

  /** The file's side: its document when it has one, else its text. */
  public DiffContent create(Project project, com.intellij.openapi.vfs.VirtualFile file) {
    com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
    // A file with no document becomes an empty text side here, where the platform's factory gives
    // a file-based side instead.
    if (document == null) return content("", file.getFileType());
    return new com.intellij.diff.contents.FileDocumentContentImpl(document, file);
  }

  /** A side showing the document, highlighted as the given file. */
  public com.intellij.diff.contents.DocumentContent create(Project project, com.intellij.openapi.editor.Document document,
                                                           com.intellij.openapi.vfs.VirtualFile highlightFile) {
    return new com.intellij.diff.contents.DocumentContent() {
      @Override
      public com.intellij.openapi.editor.Document getDocument() {
        return document;
      }

      @Override
      public FileType getContentType() {
        return highlightFile == null ? null : highlightFile.getFileType();
      }
    };
  }

  /** A side showing the text in a new document. */
  public com.intellij.diff.contents.DocumentContent create(Project project, String text, FileType type) {
    com.intellij.openapi.editor.Document document = com.intellij.openapi.editor.EditorFactory.getInstance().createDocument(text);
    return new com.intellij.diff.contents.DocumentContent() {
      @Override
      public com.intellij.openapi.editor.Document getDocument() {
        return document;
      }

      @Override
      public FileType getContentType() {
        return type;
      }
    };
  }

  private static DiffContent content(String text, FileType type) {
    return new DiffContent() {
      @Override
      public FileType getContentType() {
        return type;
      }

      @Override
      public String getText() {
        return text;
      }
    };
  }
}
