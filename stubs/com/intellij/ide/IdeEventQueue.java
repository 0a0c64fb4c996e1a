// Stand-in for the host platform's IdeEventQueue: the event queue of the application (Swing's).
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class IdeEventQueue {
  private static final IdeEventQueue INSTANCE = new IdeEventQueue();

  public static @NotNull IdeEventQueue getInstance() {
    return INSTANCE;
  }

  /** The event being dispatched on the event thread now, or null off it. */
  public @Nullable AWTEvent getTrueCurrentEvent() {
    return EventQueue.getCurrentEvent();
  }
}
