/*
 * Project-level service that persists the known gulpfiles and their parsed task lists to the cache
 * storage, so the tree can be restored without parsing the files again. getState copies each
 * valid, non-directory buildfile into serializable beans holding the path and each task's name and
 * dependencies, plus the detection flag and sorting mode. loadState clears the current buildfiles
 * and rebuilds GulpfileStructure and GulpTask objects from those beans. The three nested bean
 * classes define the XML layout through their tag and collection annotations, and their setters
 * replace null lists with empty ones so loading can iterate them without checks.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
@State(name = "JsGulpfileManager", storages = @Storage("$CACHE_FILE$"))
public final class GulpfileManager extends JsbtFileManager implements PersistentStateComponent<GulpfileManager.ManagerState> {
  public static @NotNull GulpfileManager getInstance(final @NotNull Project project) {
    return project.getService(GulpfileManager.class);
  }

  public GulpfileManager(final @NotNull Project project) {
    super(project, GulpService.getInstance(project));
  }

  @Override
  public @Nullable GulpfileStructure getCachedStructure(final @NotNull VirtualFile gulpfile) {
    return (GulpfileStructure)super.getCachedStructure(gulpfile);
  }

  @Override
  public @NotNull ManagerState getState() {
    List<GulpfileState> gulpfileStates = new ArrayList<>();
    for (VirtualFile gulpfile : getBuildfiles()) {
      if (gulpfile.isValid() && !gulpfile.isDirectory()) {
        // The cached structure may be null for a file that was never parsed; then only its path is
        // saved, with an empty task list.
        GulpfileManager.GulpfileState gulpfileState = toGulpfileState(gulpfile, getCachedStructure(gulpfile));
        gulpfileStates.add(gulpfileState);
      }
    }

    ManagerState state = new ManagerState();
    state.setGulpfileStates(gulpfileStates);
    state.setDetectionDone(isDetectionDone());
    // The sorting mode is a public bean field, so it is written directly rather than through a
    // setter.
    state.mySortingMode = getSortingMode();

    return state;
  }

  private static @NotNull GulpfileState toGulpfileState(final @NotNull VirtualFile gulpfile, final @Nullable GulpfileStructure structure) {
    GulpfileManager.GulpfileState gulpfileState = new GulpfileManager.GulpfileState();
    gulpfileState.setPath(gulpfile.getPath());
    if (structure != null) {
      List<GulpTaskState> taskStates = ContainerUtil.map(
        structure.getTasks(),
        task -> {
          GulpTaskState state = new GulpTaskState();
          state.setName(task.getName());
          state.setDependencies(task.getDependencies());
          return state;
        }
      );
      gulpfileState.setTasks(taskStates);
    }

    return gulpfileState;
  }

  @Override
  public void loadState(final @NotNull ManagerState state) {
    // Clearing first makes a loaded state replace the current buildfile set instead of merging
    // into it.
    clearAllBuildfiles();

    for (GulpfileState gulpfileState : state.getGulpfileStates()) {
      // A path whose file no longer exists resolves to null and is skipped, so it also disappears
      // from the next saved state.
      VirtualFile gulpfile = LocalFileSystem.getInstance().findFileByPath(gulpfileState.getPath());
      if (gulpfile != null && gulpfile.isValid() && !gulpfile.isDirectory()) {
        GulpfileStructure structure = new GulpfileStructure(gulpfile);
        // Tasks keep their saved order and point back to the new structure, which is the order the
        // tree view uses for definition-order sorting.
        List<GulpTask> tasks = ContainerUtil.map(
          gulpfileState.getTasks(),
          state1 -> new GulpTask(structure, state1.getName(), state1.getDependencies())
        );

        structure.setTasks(tasks);

        addBuildfileStructure(structure);
      }
    }

    if (state.isDetectionDone()) {
      setDetectionDone();
    }

    // When the sorting element is absent the field is null, and definition order is used.
    setSortingMode(ObjectUtils.notNull(state.mySortingMode, JsbtSortingMode.DEFINITION_ORDER));
  }

  /**
   * Serialization can pass null lists to the setters; this turns them into empty mutable lists so
   * getters never return null.
   */
  private static <E> @NotNull List<E> notNullList(final @Nullable List<E> list) {
    if (list != null) {
      //noinspection ConstantConditions
      return list;
    }
    else {
      return new ArrayList<>();
    }
  }

  public static class ManagerState {
    private List<GulpfileState> myGulpfileStates = new ArrayList<>();
    private boolean myDetectionDone = false;
    /**
     * Public field serialized under the "sorting" tag; it stays null until set.
     */
    @Tag("sorting")
    public JsbtSortingMode mySortingMode;

    /**
     * Stored as a "gulpfiles" element holding one "gulpfile" element per state.
     */
    @XCollection(propertyElementName = "gulpfiles", elementName = "gulpfile")
    public List<GulpfileState> getGulpfileStates() {
      return myGulpfileStates;
    }

    public void setGulpfileStates(final List<GulpfileState> gulpfileStates) {
      myGulpfileStates = notNullList(gulpfileStates);
    }

    @Tag("detection-done")
    public boolean isDetectionDone() {
      return myDetectionDone;
    }

    public void setDetectionDone(final boolean detectionDone) {
      myDetectionDone = detectionDone;
    }
  }

  public static class GulpfileState {
    private String myPath;
    private List<GulpTaskState> myTasks = new ArrayList<>();

    @Tag("gulpfile-path")
    public String getPath() {
      return myPath;
    }

    public void setPath(final String path) {
      myPath = path;
    }

    /**
     * Each task is written as a "task" element inside this gulpfile's entry.
     */
    @XCollection(elementName = "task", style = XCollection.Style.v2)
    public List<GulpTaskState> getTasks() {
      return myTasks;
    }

    public void setTasks(final List<GulpTaskState> tasks) {
      myTasks = notNullList(tasks);
    }
  }

  public static class GulpTaskState {
    private String myName;
    private List<String> myDependencies = new ArrayList<>();

    @Tag("task-name")
    public String getName() {
      return myName;
    }

    public void setName(final String name) {
      myName = name;
    }

    /**
     * Each dependency name becomes its own "dependency" element.
     */
    @XCollection(style = XCollection.Style.v2, elementName = "dependency")
    public List<String> getDependencies() {
      return myDependencies;
    }

    public void setDependencies(final List<String> dependencies) {
      myDependencies = notNullList(dependencies);
    }
  }

}
