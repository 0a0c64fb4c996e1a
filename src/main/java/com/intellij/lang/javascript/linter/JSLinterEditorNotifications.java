/*
 * Keeps per-file linter notifications, keyed by inspection class, and renders them as one stacked
 * editor banner. The static helpers skip disposed projects and forward to the project service.
 * setNotification and clearNotification change a per-file map under the instance lock. They ask
 * EditorNotifications to refresh the file only when the stored annotation really changes. The
 * nested provider later calls renderNotifications, which finds the panel that setNotification
 * registered for each inspection class and stacks the non-null results.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotificationProvider;
import com.intellij.ui.EditorNotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class JSLinterEditorNotifications implements Disposable {
  /**
   * Holds one panel factory per inspection class, created on first use and kept until dispose;
   * computeIfAbsent on this concurrent map creates each one at most once.
   */
  private final ConcurrentHashMap<Class, JSLinterEditorNotificationPanel> myPanels = new ConcurrentHashMap<>();
  /**
   * Plain HashMap guarded by the instance lock; an inner map is dropped once it is empty, so a
   * present key means at least one annotation.
   */
  private final Map<VirtualFile, Map<Class, JSLinterFileLevelAnnotation>> myFileNotifications = new HashMap<>();
  @NotNull
  private final Project myProject;

  public JSLinterEditorNotifications(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSLinterEditorNotifications getInstance(Project project) {
    return project.getService(JSLinterEditorNotifications.class);
  }

  public static void setNotification(@NotNull Project project,
                                     @NotNull Class<? extends JSLinterInspection> linterInspection,
                                     @NotNull VirtualFile file,
                                     @NotNull JSLinterFileLevelAnnotation annotation) {

    // Returning early avoids asking a disposed project for its service.
    if (project.isDisposed()) return;
    getInstance(project).setNotification(linterInspection, file, annotation);
  }

  public static void clearNotification(@NotNull Project project,
                                       @NotNull Class<? extends JSLinterInspection> linterInspection,
                                       @NotNull VirtualFile file) {
    if (project.isDisposed()) return;
    getInstance(project).clearNotification(linterInspection, file);
  }

  public synchronized void setNotification(@NotNull Class<? extends JSLinterInspection> linterInspection,
                                           @NotNull VirtualFile file,
                                           @NotNull JSLinterFileLevelAnnotation annotation) {
    ensureNotificationPanel(linterInspection);
    Map<Class, JSLinterFileLevelAnnotation> forFile = myFileNotifications.computeIfAbsent(file, __ -> new HashMap<>());

    var previous = forFile.put(linterInspection, annotation);

    // A first annotation (previous is null) always triggers a refresh; re-setting an equal
    // annotation replaces the entry silently.
    if (!Comparing.equal(previous, annotation)) {
      EditorNotifications.getInstance(myProject).updateNotifications(file);
    }
  }

  public synchronized void clearNotification(@NotNull Class<? extends JSLinterInspection> linterInspection, @NotNull VirtualFile file) {
    Map<Class, JSLinterFileLevelAnnotation> forFile = myFileNotifications.get(file);
    if (forFile != null) {
      // remove returns null when the class had no entry, so clearing an absent notification causes
      // no refresh.
      var isChanged = forFile.remove(linterInspection) != null;

      // Dropping empty inner maps keeps the outer map from growing with stale files.
      if (forFile.isEmpty()) {
        myFileNotifications.remove(file);
      }
      if (isChanged) {
        EditorNotifications.getInstance(myProject).updateNotifications(file);
      }
    }
  }

  @TestOnly
  public synchronized @Nullable String getNotificationText(@NotNull Class<? extends JSLinterInspection> linterInspection,
                                                           @NotNull VirtualFile file) {
    // The empty-map default makes an unknown file yield null instead of failing on get.
    var annotation = myFileNotifications.getOrDefault(file, Collections.emptyMap()).get(linterInspection);
    return annotation != null ? annotation.getMessage() : null;
  }

  private synchronized @Nullable JPanel renderNotifications(@NotNull VirtualFile file) {
    Map<Class, JSLinterFileLevelAnnotation> forFile = myFileNotifications.getOrDefault(file, Collections.emptyMap());
    if (forFile.isEmpty()) {
      return null;
    }

    ArrayList<JPanel> components = new ArrayList<>();
    for (var entry : forFile.entrySet()) {
      // Each key was registered by setNotification, so the panel lookup finds it;
      // createNotificationPanel may return null to hide that annotation.
      var panel = myPanels.get(entry.getKey()).createNotificationPanel(entry.getValue());
      if (panel != null) {
        components.add(panel);
      }
    }

    // If every panel returns null, no banner is shown, because returning null tells the editor
    // framework there is nothing to display.
    if (components.isEmpty()) {
      return null;
    }

    var panel = new JPanel();
    // Y_AXIS gives one row per inspection, in HashMap iteration order, so the row order is not
    // fixed.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (var component : components) {
      panel.add(component);
    }
    return panel;
  }

  @Override
  public synchronized void dispose() {
    myPanels.clear();
    myFileNotifications.clear();
  }

  public static class NotificationProvider implements EditorNotificationProvider {
    @Override
    public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project,
                                                                                                                   @NotNull VirtualFile file) {
      // The service and the annotations are read when the editor invokes the function, not when
      // the provider is queried.
      return fileEditor -> getInstance(project).renderNotifications(file);
    }
  }

  private void ensureNotificationPanel(@NotNull Class<? extends JSLinterInspection> inspectionClass) {
    myPanels.computeIfAbsent(inspectionClass, aClass -> new JSLinterEditorNotificationPanel(myProject, inspectionClass));
  }
}
