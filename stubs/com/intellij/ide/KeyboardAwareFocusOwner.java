// Stand-in for the host platform's KeyboardAwareFocusOwner: a focused component that can take key events before the IDE's
// shortcuts do.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.awt.event.KeyEvent;

public interface KeyboardAwareFocusOwner {
  boolean skipKeyEventDispatcher(@NotNull KeyEvent event);
}
