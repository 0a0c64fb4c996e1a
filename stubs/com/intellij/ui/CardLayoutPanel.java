// Stand-in for the host platform's CardLayoutPanel: shows one component per key, made on first selection and kept until disposed.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public abstract class CardLayoutPanel<K, UI, V extends Component> extends JComponent implements Disposable {
  private final Map<K, V> myContent = new HashMap<>();
  private K myKey;

  protected CardLayoutPanel() {
    setLayout(new BorderLayout());
  }

  protected abstract UI prepare(K key);

  protected abstract V create(UI ui);

  /** Called for each component made, when the panel is disposed. */
  protected void dispose(K key, @Nullable V value) {
  }

  public @Nullable K getKey() {
    return myKey;
  }

  /** The component shown for the key, made when it is first selected. */
  public @Nullable V getValue(K key, boolean create) {
    V value = myContent.get(key);
    if (value == null && create) {
      value = create(prepare(key));
      myContent.put(key, value);
    }
    return value;
  }

  /** Shows the component of the key, making it first if needed. */
  public ActionCallback select(K key, boolean now) {
    myKey = key;
    V value = getValue(key, true);
    removeAll();
    if (value != null) add(value, BorderLayout.CENTER);
    revalidate();
    repaint();
    return ActionCallback.DONE;
  }

  @Override
  public void dispose() {
    for (Map.Entry<K, V> entry : myContent.entrySet()) dispose(entry.getKey(), entry.getValue());
    myContent.clear();
    removeAll();
  }
}
