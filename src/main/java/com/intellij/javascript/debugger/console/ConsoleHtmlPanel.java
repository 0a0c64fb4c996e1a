package com.intellij.javascript.debugger.console;

import com.intellij.openapi.Disposable;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.List;

/**
 * The page that shows the debugger console's history: loaded from the built-in server, driven by calls into its scripts.
 * (Java, so that a browser panel's inherited getComponent() is its component.)
 */
public interface ConsoleHtmlPanel extends Disposable {
  @NotNull Component getComponent();

  void load(@NotNull String mainUrl);

  @Nullable Object executeScript(@NotNull String s);

  void runWhenPageReady(@NotNull Function0<Unit> runnable);

  void callJS(@NotNull String method, Object @NotNull ... args);

  void callJS(@NotNull String method, Object @NotNull [] args, @NotNull Function1<? super String, Unit> callback);

  void runRequestsBatch(@NotNull List<? extends Pair<String, Object[]>> batch);

  void addKeyListener(@NotNull KeyListener keyListener);

  void removeKeyListener(@NotNull KeyListener keyListener);

  void onInit(@NotNull Function0<Unit> function);

  void setBridge(@NotNull JSBridge jsBridge);

  void setBackground(@NotNull Color background);

  void openDevtools();
}
