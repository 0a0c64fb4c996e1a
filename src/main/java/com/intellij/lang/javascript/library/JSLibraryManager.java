package com.intellij.lang.javascript.library;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.util.messages.Topic;
import com.intellij.webcore.libraries.ScriptingLibraryManager;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's JavaScript libraries. Changes to their roots are committed together; every commit counts as one
 * modification, so values cached over the libraries are computed again.
 */
@Service(Service.Level.PROJECT)
public final class JSLibraryManager extends ScriptingLibraryManager implements Disposable {
  /** Told after the project's JavaScript library changes are committed. */
  public static final Topic<JSLibraryManagerChangeListener> TOPIC = Topic.create("JS library changes", JSLibraryManagerChangeListener.class);

  private final @NotNull Project myProject;
  private final ScriptingLibraryMappings myLibraryMappings = new ScriptingLibraryMappings();
  private final LibraryCommitChangesMerger myCommitChangesMerger = new LibraryCommitChangesMerger(this, 300);

  public JSLibraryManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSLibraryManager getInstance(@NotNull Project project) {
    return project.getService(JSLibraryManager.class);
  }

  /** The libraries of a level: global ones are shared by all projects, the others are the project's. */
  public @NotNull LibraryTable getLibraryTable(@NotNull ScriptingLibraryModel.LibraryLevel level) {
    return level == ScriptingLibraryModel.LibraryLevel.GLOBAL ? LibraryTablesRegistrar.getInstance().getLibraryTable()
                                                              : LibraryTablesRegistrar.getInstance().getLibraryTable(myProject);
  }

  /** Which libraries the project uses. */
  public @NotNull ScriptingLibraryMappings getLibraryMappings() {
    return myLibraryMappings;
  }

  public void scheduleCommitChanges(@Nullable RootsChangeRescanningInfo rescanningInfo) {
    myCommitChangesMerger.request(rescanningInfo);
  }

  @Override
  public void commitChanges(@Nullable RootsChangeRescanningInfo rescanningInfo) {
    super.commitChanges(rescanningInfo);
    myProject.getMessageBus().syncPublisher(TOPIC).libraryChanged();
  }

  public interface JSLibraryManagerChangeListener {
    void libraryChanged();
  }

  @Override
  public void dispose() {
  }
}
