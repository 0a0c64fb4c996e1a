// Stand-in for the host platform's Application: services created once, a message bus, the EDT as Swing's event thread,
// read and write actions run on the calling thread, pooled threads from a cached executor.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.*;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.messages.MessageBus;
import host.Services;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.*;

public class Application extends UserDataHolderBase implements ComponentManager, com.intellij.openapi.components.ComponentManagerEx {
  private final MessageBus myMessageBus = new MessageBus(this, null);
  private final Services myServices = new Services(this, null);
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private volatile boolean myDisposed;

  @Override
  public <T> T getService(@NotNull Class<T> serviceClass) {
    return myServices.getService(serviceClass, true);
  }

  @Override
  public @Nullable <T> T getServiceIfCreated(@NotNull Class<T> serviceClass) {
    return myServices.getService(serviceClass, false);
  }

  public @NotNull Services getServices() {
    return myServices;
  }

  @Override
  public @NotNull MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public @NotNull Condition<?> getDisposed() {
    return o -> isDisposed();
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myServices.disposeAll();
    myMessageBus.dispose();
    myPool.shutdownNow();
  }

  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  public boolean isCommandLine() {
    return false;
  }

  public boolean isInternal() {
    return false;
  }

  public boolean isEAP() {
    return false;
  }

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  /**
   * Always true, as are the write-access and write-intent checks below, while the platform answers
   * by the locks that the calling thread holds.
   */
  public boolean isReadAccessAllowed() {
    return true;
  }

  public boolean isWriteAccessAllowed() {
    return true;
  }

  public boolean isWriteIntentLockAcquired() {
    return true;
  }

  /**
   * This assertion and the next three do nothing, while the platform's report an error on the
   * wrong thread or without the lock.
   */
  public void assertReadAccessAllowed() {
  }

  public void assertWriteAccessAllowed() {
  }

  public void assertIsDispatchThread() {
  }

  public void assertIsNonDispatchThread() {
  }

  public void invokeLater(@NotNull Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired) {
    SwingUtilities.invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  /**
   * The state is ignored, so the runnable is not held back while a modal dialog is open, as it is
   * on the platform.
   */
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
    invokeLater(runnable);
  }

  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired) {
    invokeLater(runnable, expired);
  }

  public void invokeLaterOnWriteThread(@NotNull Runnable action) {
    invokeLater(action);
  }

  public void invokeLaterOnWriteThread(@NotNull Runnable action, @NotNull ModalityState modal) {
    invokeLater(action);
  }

  public void invokeAndWait(@NotNull Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }

  public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state) {
    invokeAndWait(runnable);
  }

  public @NotNull ModalityState getDefaultModalityState() {
    return ModalityState.nonModal();
  }

  public @NotNull ModalityState getCurrentModalityState() {
    return ModalityState.nonModal();
  }

  public @NotNull ModalityState getNoneModalityState() {
    return ModalityState.nonModal();
  }

  public @NotNull ModalityState getAnyModalityState() {
    return ModalityState.any();
  }

  /**
   * Runs at once with no lock, as does every read and write action here, while the platform takes
   * the lock first.
   */
  public void runReadAction(@NotNull Runnable action) {
    action.run();
  }

  public <T> T runReadAction(@NotNull Computable<T> computation) {
    return computation.compute();
  }

  public <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E {
    return computation.compute();
  }

  public void runWriteAction(@NotNull Runnable action) {
    action.run();
  }

  public <T> T runWriteAction(@NotNull Computable<T> computation) {
    return computation.compute();
  }

  public <T, E extends Throwable> T runWriteAction(@NotNull ThrowableComputable<T, E> computation) throws E {
    return computation.compute();
  }

  public <E extends Throwable> void runWriteIntentReadAction(@NotNull ThrowableRunnable<E> action) throws E {
    action.run();
  }

  /**
   * Never false here, while the platform's returns false without running the action when it can't
   * take the read lock at once.
   */
  public boolean tryRunReadAction(@NotNull Runnable action) {
    action.run();
    return true;
  }

  public @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action) {
    return myPool.submit(action);
  }

  public @NotNull <T> Future<T> executeOnPooledThread(@NotNull Callable<T> action) {
    return myPool.submit(action);
  }

  public void saveAll() {
  }

  public void saveSettings() {
  }

  public void addApplicationListener(@NotNull ApplicationListener listener, @NotNull Disposable parent) {
  }
}
