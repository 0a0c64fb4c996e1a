/*
 * Keeps the project's known Gruntfiles and their cached task lists, and saves and restores them as
 * one XML element. getState walks the build files held by the base manager and writes the
 * detection flag, the sorting mode and one element per file with its alias and core tasks.
 * loadState clears that shared state and rebuilds a GruntfileStructure per saved file, dropping
 * entries whose file can no longer be found. fetchGruntStructure wraps the base fetch so callers
 * get GruntfileStructure values instead of the base type.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
@State(name = "JsBuildToolGruntFileManager", storages = @Storage("$CACHE_FILE$"))
public final class GruntfileManager extends JsbtFileManager implements PersistentStateComponent<Element> {

  /**
   * loadState reads with these same constants, so renaming one makes matching data written under
   * the old name unreadable.
   */
  private static final String GRUNTFILE_TAG = "gruntfile";
  private static final String DETECTION_DONE_ATTR = "detection-done";
  private static final String SORTING_ATTR = "sorting";
  private static final String PATH_ATTR = "path";

  private static final String ALIAS_TASK_TAG = "alias-task";
  private static final String TASK_NAME_ATTR = "name";
  private static final String TASK_INFO_ATTR = "info";
  private static final String TASK_FILE_PATH_ATTR = "file-path";
  /**
   * Only coreTaskToXml writes this attribute, yet createAliasTask also reads it; when it is
   * missing, Boolean.parseBoolean(null) yields false.
   */
  private static final String MULTI_ATTR = "multi";
  private static final String ALIAS_TASK_DEPENDENCY_TAG = "dependency";

  private static final String CORE_TASK_TAG = "core-task";
  private static final String CORE_TASK_TARGET_TAG = "target";


  public GruntfileManager(@NotNull Project project) {
    super(project, GruntService.getInstance(project));
  }

  @NotNull
  public static GruntfileManager getInstance(@NotNull Project project) {
    return project.getService(GruntfileManager.class);
  }

  @Override
  public @Nullable GruntfileStructure getCachedStructure(@NotNull VirtualFile gruntfile) {
    // Narrows the base result by a plain cast; a cached structure of another class would throw
    // ClassCastException here.
    return (GruntfileStructure)super.getCachedStructure(gruntfile);
  }

  public void fetchGruntStructure(@NotNull VirtualFile gruntfile,
                                  @NotNull final CatchingConsumer<? super @Nullable GruntfileStructure, ? super JsbtTaskFetchException> consumer) {
    // The adapter passes both the failure and the result through unchanged, casting only the
    // structure, so the caller's consumer is called exactly as the base fetch calls this one.
    super.fetchStructure(gruntfile, new CatchingConsumer<>() {
      @Override
      public void consume(JsbtTaskFetchException e) {
        consumer.consume(e);
      }

      @Override
      public void consume(JsbtFileStructure structure) {
        consumer.consume((GruntfileStructure)structure);
      }
    });
  }

  @Override
  public @NotNull Element getState() {
    Element element = new Element("gruntfiles");
    // The flag is written only when true; loadState reads an absent attribute as false, so both
    // round-trip the same way.
    if (isDetectionDone()) {
      element.setAttribute(DETECTION_DONE_ATTR, Boolean.TRUE.toString());
    }
    element.setAttribute(SORTING_ATTR, getSortingMode().name());
    // Each build file gets an element even without a cached structure, so the file list survives a
    // reload with empty task lists.
    for (VirtualFile buildfile : getBuildfiles()) {
      GruntfileStructure structure = getCachedStructure(buildfile);
      Element gruntfileTag = new Element(GRUNTFILE_TAG);
      gruntfileTag.setAttribute(PATH_ATTR, buildfile.getPath());
      element.addContent(gruntfileTag);
      if (structure != null) {
        for (GruntAliasTask task : structure.getAliasTasks()) {
          gruntfileTag.addContent(aliasTaskToXml(task));
        }
        for (GruntCoreTask task : structure.getCoreTasks()) {
          gruntfileTag.addContent(coreTaskToXml(task));
        }
      }
    }
    return element;
  }

  private static @NotNull Element aliasTaskToXml(@NotNull GruntAliasTask task) {
    Element taskElement = new Element(ALIAS_TASK_TAG);
    taskElement.setAttribute(TASK_NAME_ATTR, task.getName());
    if (task.getInfo() != null) {
      taskElement.setAttribute(TASK_INFO_ATTR, task.getInfo());
    }
    if (task.getFilePath() != null) {
      taskElement.setAttribute(TASK_FILE_PATH_ATTR, task.getFilePath());
    }
    // Each dependency name becomes its own child element holding it in a value attribute, which
    // createAliasTask reads back as a list.
    JDOMExternalizerUtil.addChildrenWithValueAttribute(taskElement, ALIAS_TASK_DEPENDENCY_TAG, task.getDependencies());
    return taskElement;
  }

  private static @NotNull Element coreTaskToXml(@NotNull GruntCoreTask task) {
    Element taskElement = new Element(CORE_TASK_TAG);
    taskElement.setAttribute(TASK_NAME_ATTR, task.getName());
    if (task.getInfo() != null) {
      taskElement.setAttribute(TASK_INFO_ATTR, task.getInfo());
    }
    if (task.getFilePath() != null) {
      taskElement.setAttribute(TASK_FILE_PATH_ATTR, task.getFilePath());
    }
    taskElement.setAttribute(MULTI_ATTR, Boolean.toString(task.isMulti()));
    // Only target names are stored, and each target task is cast to GruntTargetTask;
    // createCoreTask later passes these names back to the GruntCoreTask constructor.
    List<String> targetNames = ContainerUtil.map(task.getTargetTasks(),
                                                 targetTask -> ((GruntTargetTask)targetTask).getTargetName());
    JDOMExternalizerUtil.addChildrenWithValueAttribute(taskElement, CORE_TASK_TARGET_TAG, targetNames);
    return taskElement;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Clearing first keeps build files from earlier state or detection from mixing with the loaded
    // ones.
    clearAllBuildfiles();
    if (Boolean.parseBoolean(state.getAttributeValue(DETECTION_DONE_ATTR))) {
      setDetectionDone();
    }
    // A missing or unrecognized sorting name falls back to DEFINITION_ORDER.
    setSortingMode(JsbtSortingMode.findByName(state.getAttributeValue(SORTING_ATTR),
                                              JsbtSortingMode.DEFINITION_ORDER));
    List<Element> gruntfiles = state.getChildren(GRUNTFILE_TAG);
    for (Element el : gruntfiles) {
      String filePath = el.getAttributeValue(PATH_ATTR);
      if (StringUtil.isNotEmpty(filePath)) {
        VirtualFile gruntfile = LocalFileSystem.getInstance().findFileByPath(filePath);
        // Saved paths that now point to nothing, to an invalid file or to a directory are skipped
        // silently, so the next getState no longer writes them.
        if (gruntfile != null && gruntfile.isValid() && !gruntfile.isDirectory()) {
          GruntfileStructure structure = new GruntfileStructure(gruntfile);
          List<GruntAliasTask> aliasTasks = new ArrayList<>();
          for (Element e : el.getChildren(ALIAS_TASK_TAG)) {
            GruntAliasTask task = createAliasTask(structure, e);
            if (task != null) {
              aliasTasks.add(task);
            }
          }
          List<GruntCoreTask> coreTasks = new ArrayList<>();
          for (Element e : el.getChildren(CORE_TASK_TAG)) {
            GruntCoreTask task = createCoreTask(structure, e);
            if (task != null) {
              coreTasks.add(task);
            }
          }
          // The tasks are set before the structure is registered, so it is added with its task
          // lists already in place.
          structure.setTasks(aliasTasks, coreTasks);
          addBuildfileStructure(structure);
        }
      }
    }
  }

  /**
   * Returns null when the name attribute is missing, and loadState then drops the task; the other
   * attributes may be absent and become null, false or an empty list.
   */
  private static @Nullable GruntAliasTask createAliasTask(@NotNull GruntfileStructure structure, @NotNull Element aliasTaskElement) {
    String taskName = aliasTaskElement.getAttributeValue(TASK_NAME_ATTR);
    if (taskName != null) {
      String info = aliasTaskElement.getAttributeValue(TASK_INFO_ATTR);
      String filePath = aliasTaskElement.getAttributeValue(TASK_FILE_PATH_ATTR);
      boolean multi = Boolean.parseBoolean(aliasTaskElement.getAttributeValue(MULTI_ATTR));
      List<String> dependencies = JDOMExternalizerUtil.getChildrenValueAttributes(aliasTaskElement, ALIAS_TASK_DEPENDENCY_TAG);
      return new GruntAliasTask(structure, taskName, info, filePath, multi, dependencies);
    }
    return null;
  }

  /**
   * Targets come back only as names, the same form coreTaskToXml wrote them in.
   */
  private static @Nullable GruntCoreTask createCoreTask(@NotNull GruntfileStructure structure, @NotNull Element coreTaskElement) {
    String taskName = coreTaskElement.getAttributeValue(TASK_NAME_ATTR);
    if (taskName != null) {
      String info = coreTaskElement.getAttributeValue(TASK_INFO_ATTR);
      String filePath = coreTaskElement.getAttributeValue(TASK_FILE_PATH_ATTR);
      boolean multi = Boolean.parseBoolean(coreTaskElement.getAttributeValue(MULTI_ATTR));
      List<String> targets = JDOMExternalizerUtil.getChildrenValueAttributes(coreTaskElement, CORE_TASK_TARGET_TAG);
      return new GruntCoreTask(structure, taskName, info, filePath, multi, targets);
    }
    return null;
  }
}
