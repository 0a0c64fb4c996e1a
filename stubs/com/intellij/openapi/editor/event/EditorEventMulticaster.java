// Stand-in for the host platform's EditorEventMulticaster: listeners of all editors' events, kept until removed or their
// parent disposable is disposed; fire* passes an editor's event to them.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorEventMulticaster {
  private final List<EditorMouseListener> myMouseListeners = new CopyOnWriteArrayList<>();
  private final List<EditorMouseMotionListener> myMouseMotionListeners = new CopyOnWriteArrayList<>();

  public void addEditorMouseListener(@NotNull EditorMouseListener listener, @NotNull Disposable parentDisposable) {
    myMouseListeners.add(listener);
    Disposer.register(parentDisposable, () -> removeEditorMouseListener(listener));
  }

  public void removeEditorMouseListener(@NotNull EditorMouseListener listener) {
    myMouseListeners.remove(listener);
  }

  public void addEditorMouseMotionListener(@NotNull EditorMouseMotionListener listener, @NotNull Disposable parentDisposable) {
    myMouseMotionListeners.add(listener);
    Disposer.register(parentDisposable, () -> removeEditorMouseMotionListener(listener));
  }

  public void removeEditorMouseMotionListener(@NotNull EditorMouseMotionListener listener) {
    myMouseMotionListeners.remove(listener);
  }

  /** Tells the motion listeners that the mouse moved over an editor. */
  public void fireMouseMoved(@NotNull EditorMouseEvent event) {
    for (EditorMouseMotionListener listener : myMouseMotionListeners) listener.mouseMoved(event);
  }
}
