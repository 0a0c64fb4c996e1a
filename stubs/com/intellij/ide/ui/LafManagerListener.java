// Stand-in for the host platform's LafManagerListener: told when the look and feel changes.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

@FunctionalInterface
public interface LafManagerListener extends EventListener {
  Topic<LafManagerListener> TOPIC = Topic.create("LafManagerListener", LafManagerListener.class);

  /** The look and feel changed. */
  void lookAndFeelChanged(@NotNull LafManager source);
}
