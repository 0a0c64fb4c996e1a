// Stand-in for the host platform's editor implementation: a document with one caret and its selection, shown in a JTextArea when asked for (the area's caret and selection are the editor's).
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.*;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlainEditor extends com.intellij.openapi.editor.impl.EditorImpl implements Editor, com.intellij.openapi.editor.ex.EditorEx, CaretModel, SelectionModel, Caret {
  private final Document myDocument;
  private final @Nullable Project myProject;
  private @Nullable VirtualFile myFile;
  private boolean myViewer;
  private final List<CaretListener> myCaretListeners = new CopyOnWriteArrayList<>();
  private int myOffset;
  private int mySelectionStart;
  private int mySelectionEnd;
  private boolean myDisposed;
  private JTextArea myTextArea;
  private JScrollPane myScrollPane;
  private boolean mySyncing;

  public PlainEditor(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file, boolean viewer) {
    myDocument = document;
    myProject = project;
    myFile = file;
    myViewer = viewer;
    // as in the host, the caret and the selection move with the text around them
    document.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent e) {
        myOffset = moved(myOffset, e);
        mySelectionStart = moved(mySelectionStart, e);
        mySelectionEnd = moved(mySelectionEnd, e);
      }
    }, getDisposable());
  }

  /** An offset at the change's start stays (text inserted at the caret comes after it), one after the change shifts with it, one inside the replaced text goes to the change's start. */
  private static int moved(int offset, @NotNull com.intellij.openapi.editor.event.DocumentEvent e) {
    if (offset <= e.getOffset()) return offset;
    return offset < e.getOffset() + e.getOldLength() ? e.getOffset() : offset + e.getNewLength() - e.getOldLength();
  }

  public void release() {
    myDisposed = true;
    com.intellij.openapi.util.Disposer.dispose(getDisposable());
  }

  // Editor

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public void setFile(@Nullable VirtualFile file) {
    myFile = file;
  }

  @Override
  public boolean isViewer() {
    return myViewer;
  }

  @Override
  public synchronized void setViewer(boolean isViewer) {
    myViewer = isViewer;
    if (myTextArea != null) myTextArea.setEditable(!isViewer);
  }

  @Override
  public @NotNull JScrollPane getScrollPane() {
    getContentComponent();
    return myScrollPane;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public @NotNull JComponent getComponent() {
    getContentComponent();
    return myScrollPane;
  }

  @Override
  public synchronized @NotNull JComponent getContentComponent() {
    if (myTextArea == null) {
      myTextArea = new JTextArea(myDocument.getText()) {
        // as the host's editor refuses keys over a read-only document, the area takes no typed text there
        @Override
        public boolean isEditable() {
          return super.isEditable() && myDocument.isWritable();
        }
      };
      myTextArea.setEditable(!myViewer);
      myTextArea.setCaretPosition(getOffset());
      // as in the host, the caret the user moves in the area (clicking, typing) is the editor's caret, and what the user selects its selection
      myTextArea.addCaretListener(e -> {
        if (mySyncing) return;
        moveToOffset(e.getDot());
        setSelection(e.getMark(), e.getDot());
      });
      myScrollPane = new JScrollPane(myTextArea);
      // the area and the document stay in step: what is typed changes the document, a document change shows in the area
      myTextArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
        @Override
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
          String text;
          try {
            text = e.getDocument().getText(e.getOffset(), e.getLength());
          }
          catch (javax.swing.text.BadLocationException ex) {
            throw new IllegalStateException(ex);
          }
          fromArea(() -> myDocument.insertString(e.getOffset(), text));
        }

        @Override
        public void removeUpdate(javax.swing.event.DocumentEvent e) {
          fromArea(() -> myDocument.deleteString(e.getOffset(), e.getOffset() + e.getLength()));
        }

        @Override
        public void changedUpdate(javax.swing.event.DocumentEvent e) {
        }
      });
      myDocument.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
        @Override
        public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent e) {
          if (mySyncing) return;
          mySyncing = true;
          try {
            javax.swing.text.Document area = myTextArea.getDocument();
            area.remove(e.getOffset(), e.getOldLength());
            area.insertString(e.getOffset(), e.getNewFragment().toString(), null);
            if (myTextArea.getCaretPosition() != getOffset()) myTextArea.setCaretPosition(getOffset());
          }
          catch (javax.swing.text.BadLocationException ex) {
            throw new IllegalStateException(ex);
          }
          finally {
            mySyncing = false;
          }
        }
      }, getDisposable());
    }
    return myTextArea;
  }

  /** A change typed into the area goes to the document in a write action, as typing does in the host. */
  private void fromArea(@NotNull Runnable change) {
    if (mySyncing) return;
    mySyncing = true;
    try {
      com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(change);
    }
    finally {
      mySyncing = false;
    }
  }

  @Override
  public @NotNull CaretModel getCaretModel() {
    return this;
  }

  @Override
  public @NotNull SelectionModel getSelectionModel() {
    return this;
  }

  // CaretModel

  @Override
  public @NotNull Caret getPrimaryCaret() {
    return this;
  }

  @Override
  public @NotNull Caret getCurrentCaret() {
    return this;
  }

  @Override
  public @NotNull List<Caret> getAllCarets() {
    return List.of(this);
  }

  @Override
  public void addCaretListener(@NotNull CaretListener listener) {
    myCaretListeners.add(listener);
  }

  @Override
  public void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable) {
    myCaretListeners.add(listener);
    Disposer.register(parentDisposable, () -> myCaretListeners.remove(listener));
  }

  @Override
  public void removeCaretListener(@NotNull CaretListener listener) {
    myCaretListeners.remove(listener);
  }

  // Caret (and the SelectionModel defaults read it)

  @Override
  public @NotNull Editor getEditor() {
    return this;
  }

  @Override
  public boolean isValid() {
    return !myDisposed;
  }

  @Override
  public int getOffset() {
    return Math.min(myOffset, myDocument.getTextLength());
  }

  @Override
  public void moveToOffset(int offset) {
    LogicalPosition old = getLogicalPosition();
    myOffset = Math.max(0, Math.min(offset, myDocument.getTextLength()));
    if (myTextArea != null && myTextArea.getCaretPosition() != myOffset) {
      // a caret moved by the program leaves the selection as it is
      boolean syncing = mySyncing;
      mySyncing = true;
      try {
        myTextArea.setCaretPosition(myOffset);
      }
      finally {
        mySyncing = syncing;
      }
    }
    CaretEvent event = new CaretEvent(this, old, getLogicalPosition());
    for (CaretListener listener : myCaretListeners) listener.caretPositionChanged(event);
  }

  @Override
  public void moveToOffset(int offset, boolean locateBeforeSoftWrap) {
    // locateBeforeSoftWrap is ignored, since there are no soft wraps here.
    moveToOffset(offset);
  }

  @Override
  public void moveToLogicalPosition(@NotNull LogicalPosition pos) {
    moveToOffset(logicalPositionToOffset(pos));
  }

  @Override
  public @NotNull LogicalPosition getLogicalPosition() {
    return offsetToLogicalPosition(getOffset());
  }

  @Override
  public @NotNull VisualPosition getVisualPosition() {
    return offsetToVisualPosition(getOffset());
  }

  @Override
  public int getVisualLineStart() {
    // With no folding or soft wraps here, the visual line is the document line the caret is on,
    // whereas the host's visual lines follow folds and wraps.
    return myDocument.getTextLength() == 0 ? 0 : myDocument.getLineStartOffset(myDocument.getLineNumber(getOffset()));
  }

  @Override
  public int getVisualLineEnd() {
    if (myDocument.getTextLength() == 0) return 0;
    int line = myDocument.getLineNumber(getOffset());
    return line + 1 < myDocument.getLineCount() ? myDocument.getLineStartOffset(line + 1) : myDocument.getTextLength();
  }

  @Override
  public int getSelectionStart() {
    return hasSelection() ? mySelectionStart : getOffset();
  }

  @Override
  public int getSelectionEnd() {
    return hasSelection() ? mySelectionEnd : getOffset();
  }

  @Override
  public boolean hasSelection() {
    return mySelectionStart < mySelectionEnd && mySelectionEnd <= myDocument.getTextLength();
  }

  @Override
  public @Nullable String getSelectedText() {
    return hasSelection() ? myDocument.getText().substring(mySelectionStart, mySelectionEnd) : null;
  }

  @Override
  public void setSelection(int startOffset, int endOffset) {
    // Only the bounds are stored: the area's highlighted selection does not change and no
    // selection listener is told, unlike the host, which draws and reports the new selection.
    mySelectionStart = Math.min(startOffset, endOffset);
    mySelectionEnd = Math.max(startOffset, endOffset);
  }

  @Override
  public void removeSelection() {
    mySelectionStart = mySelectionEnd = 0;
  }

  @Override
  public void selectLineAtCaret() {
    setSelection(getVisualLineStart(), getVisualLineEnd());
  }

  @Override
  public void selectWordAtCaret(boolean honorCamelWordsSettings) {
    // honorCamelWordsSettings is ignored, and a word is a run of Java identifier characters around
    // the caret, unlike the host, which uses its own word boundaries and the camel-humps setting.
    String text = myDocument.getText();
    int start = getOffset();
    int end = getOffset();
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
    setSelection(start, end);
  }

  // CaretModel and SelectionModel both have defaults for these; the caret's own answer is the one

  @Override
  public int getCaretCount() {
    // One caret is all this editor has, so every multi-caret call answers for it alone; the host
    // can hold several.
    return 1;
  }

  @Override
  public boolean hasSelection(boolean anyCaret) {
    return hasSelection();
  }

  @Override
  public @Nullable String getSelectedText(boolean allCarets) {
    return getSelectedText();
  }

  @Override
  public void removeSelection(boolean allCarets) {
    removeSelection();
  }

  @Override
  public String toString() {
    return "PlainEditor[" + (myFile != null ? myFile.getPath() : myDocument) + "]";
  }
}
