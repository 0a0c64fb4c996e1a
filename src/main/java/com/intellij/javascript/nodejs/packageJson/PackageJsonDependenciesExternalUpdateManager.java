package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of the dependency updates that run outside the editor (npm install and the like), so that checks of
 * installed packages can wait for them, and tells the listeners when one starts and finishes.
 */
@Service(Service.Level.PROJECT)
public final class PackageJsonDependenciesExternalUpdateManager {
  private final List<PackageJsonDependenciesExternalUpdateListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  private final AtomicInteger myRunningUpdates = new AtomicInteger();

  public static @NotNull PackageJsonDependenciesExternalUpdateManager getInstance(@NotNull Project project) {
    return project.getService(PackageJsonDependenciesExternalUpdateManager.class);
  }

  public void addListener(@NotNull PackageJsonDependenciesExternalUpdateListener listener) {
    myListeners.add(listener);
  }

  public boolean isExternalUpdateRunning() {
    return myRunningUpdates.get() > 0;
  }

  /**
   * Counts an update as running and tells the listeners. The returned callback ends it (only its first call counts),
   * tells the listeners and then runs {@code onFinished}.
   */
  public @NotNull Runnable externalUpdateStarted(@Nullable VirtualFile packageJson, @Nullable Runnable onFinished) {
    myRunningUpdates.incrementAndGet();
    for (PackageJsonDependenciesExternalUpdateListener listener : myListeners) {
      listener.externalUpdateStarted(packageJson);
    }
    AtomicBoolean finished = new AtomicBoolean();
    return () -> {
      if (!finished.compareAndSet(false, true)) {
        return;
      }
      myRunningUpdates.decrementAndGet();
      for (PackageJsonDependenciesExternalUpdateListener listener : myListeners) {
        listener.externalUpdateFinished(packageJson);
      }
      if (onFinished != null) {
        onFinished.run();
      }
    };
  }
}
