// Stand-in for the host Java debugger's DebuggerManagerThreadImpl: the one thread that runs the debugger's commands, in order.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.events.DebuggerCommandImpl;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebuggerManagerThreadImpl {
  private static final ThreadLocal<Boolean> IS_MANAGER_THREAD = ThreadLocal.withInitial(() -> false);

  private final ExecutorService myExecutor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(() -> {
      IS_MANAGER_THREAD.set(true);
      runnable.run();
    }, "DebuggerManagerThread");
    thread.setDaemon(true);
    return thread;
  });

  public void schedule(@NotNull DebuggerCommandImpl command) {
    myExecutor.execute(command::run);
  }

  public static boolean isManagerThread() {
    return IS_MANAGER_THREAD.get();
  }

  /**
   * Throws when called off the manager thread, whereas the platform's check reports through its
   * logger instead of throwing.
   */
  public static void assertIsManagerThread() {
    if (!isManagerThread()) {
      throw new IllegalStateException("Should be invoked in manager thread, use DebuggerManagerThreadImpl.getInstance(..).invoke...");
    }
  }
}
