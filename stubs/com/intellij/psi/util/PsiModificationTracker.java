// Stand-in for the host platform's PsiModificationTracker: counts PSI changes of a project; the counts grow when a
// reparse changes a file's tree (or a commit first parses an edited document), when an edit of a physical file's tree reaches
// its document, when a file is created or its content changes through the VFS, and on incModificationCount.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PsiModificationTracker implements ModificationTracker {
  private static final Map<Project, PsiModificationTracker> ourTrackers = new ConcurrentHashMap<>();
  private static final SimpleModificationTracker ourAllProjects = new SimpleModificationTracker();
  /** Counts the PSI changes of all projects. */
  public static final ModificationTracker MODIFICATION_COUNT = ourAllProjects;
  /** Told on the project's message bus when PSI changes. */
  public static final com.intellij.util.messages.Topic<Listener> TOPIC = com.intellij.util.messages.Topic.create("modification tracker", Listener.class);

  @FunctionalInterface
  public interface Listener {
    void modificationCountChanged();
  }

  private final SimpleModificationTracker myAll = new SimpleModificationTracker();
  private final Map<Language, SimpleModificationTracker> myByLanguage = new ConcurrentHashMap<>();

  public static @NotNull PsiModificationTracker getInstance(@NotNull Project project) {
    return ourTrackers.computeIfAbsent(project, p -> new PsiModificationTracker());
  }

  @Override
  public long getModificationCount() {
    return myAll.getModificationCount();
  }

  public @NotNull ModificationTracker forLanguage(@NotNull Language language) {
    return myByLanguage.computeIfAbsent(language, l -> new SimpleModificationTracker());
  }

  public void incModificationCount(@NotNull Language language) {
    myAll.incModificationCount();
    ourAllProjects.incModificationCount();
    // as in the host, a change counts for the language's base languages too (an ECMAScript 6 change is a JavaScript change)
    for (Language l = language; l != null; l = l.getBaseLanguage()) ((SimpleModificationTracker)forLanguage(l)).incModificationCount();
  }
}
