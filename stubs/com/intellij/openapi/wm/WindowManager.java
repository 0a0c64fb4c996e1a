// Stand-in for the host platform's WindowManager: the windows of open projects; each open project has a status bar,
// made when first asked for and dropped when the project is disposed.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindowManager {
  private static final WindowManager ourInstance = new WindowManager();

  private final Map<Project, IdeStatusBarImpl> myStatusBars = new ConcurrentHashMap<>();

  public static @NotNull WindowManager getInstance() {
    return ourInstance;
  }

  /** The frame of the project's window; the stand-in opens no project windows, so there is none. */
  public @Nullable javax.swing.JFrame getFrame(@Nullable Project project) {
    return null;
  }

  public @Nullable StatusBar getStatusBar(@Nullable Project project) {
    if (project == null || project.isDisposed()) return null;
    return myStatusBars.computeIfAbsent(project, p -> {
      IdeStatusBarImpl statusBar = new IdeStatusBarImpl(p);
      Disposer.register(p, () -> myStatusBars.remove(p));
      return statusBar;
    });
  }
}
