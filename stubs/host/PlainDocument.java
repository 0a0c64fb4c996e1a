// Stand-in for the host platform's document implementation: a text in a StringBuilder with line starts, listeners and range markers.
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlainDocument extends UserDataHolderBase implements Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<Marker> myMarkers = new CopyOnWriteArrayList<>();
  private long myModificationStamp;
  private boolean myReadOnly;

  public PlainDocument(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  @Override
  public @NotNull CharSequence getImmutableCharSequence() {
    return myText.toString();
  }

  @Override
  public @NotNull String getText() {
    return myText.toString();
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public int getLineCount() {
    int count = 1;
    for (int i = 0; i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') count++;
    }
    return myText.length() == 0 ? 0 : count;
  }

  @Override
  public int getLineNumber(int offset) {
    if (offset < 0 || offset > myText.length()) throw new IndexOutOfBoundsException("Wrong offset: " + offset + ", length: " + myText.length());
    int line = 0;
    for (int i = 0; i < offset; i++) {
      if (myText.charAt(i) == '\n') line++;
    }
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    if (line == 0) return 0;
    int current = 0;
    for (int i = 0; i < myText.length(); i++) {
      if (myText.charAt(i) == '\n' && ++current == line) return i + 1;
    }
    throw new IndexOutOfBoundsException("Wrong line: " + line + ", line count: " + getLineCount());
  }

  @Override
  public int getLineEndOffset(int line) {
    int start = getLineStartOffset(line);
    int end = myText.indexOf("\n", start);
    return end < 0 ? myText.length() : end;
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    // Only the read-only flag is checked here; the host also requires a write action and fails
    // without one, and offsets are not validated beyond what StringBuilder itself rejects.
    if (myReadOnly) throw new IllegalStateException("the document is read-only");
    String old = myText.substring(startOffset, endOffset);
    DocumentEvent event = new DocumentEvent(this, startOffset, old, s, myModificationStamp);
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    myText.replace(startOffset, endOffset, s.toString());
    // The stamp grows by exactly one per change here, while the host takes its stamps from a
    // shared counter, so two documents here can have equal stamps.
    myModificationStamp++;
    for (Marker marker : myMarkers) marker.changed(startOffset, endOffset, s.length());
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    replaceString(0, myText.length(), text);
  }

  @Override
  public boolean isWritable() {
    return !myReadOnly;
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    myReadOnly = isReadOnly;
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset) {
    Marker marker = new Marker(startOffset, endOffset);
    myMarkers.add(marker);
    return marker;
  }

  @Override
  public String toString() {
    return "PlainDocument[" + myText.length() + " chars]";
  }

  private final class Marker extends UserDataHolderBase implements RangeMarker {
    private int myStart;
    private int myEnd;
    private boolean myValid = true;
    private boolean myGreedyToLeft;
    private boolean myGreedyToRight;

    Marker(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    void changed(int start, int end, int newLength) {
      int delta = newLength - (end - start);
      if (end < myStart || (end == myStart && !(myGreedyToLeft && start == end))) {
        myStart += delta;
        myEnd += delta;
      }
      else if (start > myEnd || (start == myEnd && !myGreedyToRight)) {
        return;
      }
      else if (start >= myStart && end <= myEnd) {
        myEnd += delta;
      }
      else {
        myValid = false;
        myMarkers.remove(this);
      }
    }

    @Override
    public @NotNull Document getDocument() {
      return PlainDocument.this;
    }

    @Override
    public int getStartOffset() {
      return myStart;
    }

    @Override
    public int getEndOffset() {
      return myEnd;
    }

    @Override
    public boolean isValid() {
      return myValid;
    }

    @Override
    public void setGreedyToLeft(boolean greedy) {
      myGreedyToLeft = greedy;
    }

    @Override
    public void setGreedyToRight(boolean greedy) {
      myGreedyToRight = greedy;
    }

    @Override
    public boolean isGreedyToLeft() {
      return myGreedyToLeft;
    }

    @Override
    public boolean isGreedyToRight() {
      return myGreedyToRight;
    }

    @Override
    public void dispose() {
      myValid = false;
      myMarkers.remove(this);
    }
  }
}
