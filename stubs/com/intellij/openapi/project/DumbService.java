// Stand-in for the host platform's DumbService: a project is dumb only while the launcher indexes its content (host.Launcher).
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DumbService {
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);
  private static final Set<Project> ourDumbProjects = ConcurrentHashMap.newKeySet();
  private static final com.intellij.openapi.util.SimpleModificationTracker ourModificationTracker = new com.intellij.openapi.util.SimpleModificationTracker();
  private final Project myProject;

  public DumbService(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DumbService getInstance(@NotNull Project project) {
    return new DumbService(project);
  }

  public static boolean isDumb(@NotNull Project project) {
    return ourDumbProjects.contains(project);
  }

  /** The host's indexing: the project is dumb while {@code indexing} runs. */
  public static void runInDumbMode(@NotNull Project project, @NotNull Runnable indexing) {
    // Dumb mode starts and ends here without publishing anything on DUMB_MODE, so DumbModeListener
    // methods are never called, unlike on the platform.
    ourDumbProjects.add(project);
    ourModificationTracker.incModificationCount();
    try {
      indexing.run();
    }
    finally {
      ourDumbProjects.remove(project);
      ourModificationTracker.incModificationCount();
    }
  }

  public static boolean isDumbAware(Object o) {
    return o instanceof PossiblyDumbAware ? ((PossiblyDumbAware)o).isDumbAware() : o instanceof DumbAware;
  }

  /** Grows each time dumb mode starts or ends. */
  public @NotNull com.intellij.openapi.util.ModificationTracker getModificationTracker() {
    return ourModificationTracker;
  }

  public boolean isDumb() {
    return isDumb(myProject);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public <E extends Throwable> void runWithAlternativeResolveEnabled(@NotNull com.intellij.util.ThrowableRunnable<E> runnable) throws E {
    runnable.run();
  }

  /**
   * Runs the runnable at once even while the project is dumb, where the platform holds it until
   * smart mode.
   */
  public void runWhenSmart(@NotNull Runnable runnable) {
    runnable.run();
  }

  public void smartInvokeLater(@NotNull Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(runnable);
  }

  public void smartInvokeLater(@NotNull Runnable runnable, @NotNull com.intellij.openapi.application.ModalityState modalityState) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(runnable, modalityState);
  }

  /**
   * Returns at once even during dumb mode, where the platform blocks until the project is smart.
   */
  public void waitForSmartMode() {
  }

  public <T> T runReadActionInSmartMode(@NotNull com.intellij.openapi.util.Computable<T> r) {
    return r.compute();
  }

  public void runReadActionInSmartMode(@NotNull Runnable r) {
    r.run();
  }

  public interface DumbModeListener {
    default void enteredDumbMode() {
    }

    default void exitDumbMode() {
    }
  }
}
