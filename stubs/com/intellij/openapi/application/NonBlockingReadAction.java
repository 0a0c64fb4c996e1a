// Stand-in for the host platform's NonBlockingReadAction: the computation runs when executed, unless expired.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class NonBlockingReadAction<T> {
  private final Callable<? extends T> myTask;
  private final List<BooleanSupplier> myExpired = new ArrayList<>();
  private Consumer<? super T> myUiThreadAction;

  NonBlockingReadAction(@NotNull Callable<? extends T> task) {
    myTask = task;
  }

  public @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
    return expireWith(project);
  }

  public @NotNull NonBlockingReadAction<T> withDocumentsCommitted(@NotNull Project project) {
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWhen(@NotNull BooleanSupplier expireCondition) {
    myExpired.add(expireCondition);
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable) {
    myExpired.add(() -> Disposer.isDisposed(parentDisposable));
    return this;
  }

  public @NotNull NonBlockingReadAction<T> coalesceBy(Object @NotNull ... equality) {
    return this;
  }

  public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction) {
    myUiThreadAction = uiThreadAction;
    return this;
  }

  private boolean isExpired() {
    for (BooleanSupplier supplier : myExpired) {
      if (supplier.getAsBoolean()) return true;
    }
    return false;
  }

  public T executeSynchronously() {
    if (isExpired()) return null;
    T result;
    try {
      result = myTask.call();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (myUiThreadAction != null) {
      Consumer<? super T> action = myUiThreadAction;
      SwingUtilities.invokeLater(() -> {
        if (!isExpired()) action.accept(result);
      });
    }
    return result;
  }

  /**
   * Runs the computation on the executor; the result (null when expired) completes the future.
   */
  public @NotNull java.util.concurrent.CompletableFuture<T> submit(@NotNull java.util.concurrent.Executor backgroundThreadExecutor) {
    return java.util.concurrent.CompletableFuture.supplyAsync(this::executeSynchronously, backgroundThreadExecutor);
  }
}
