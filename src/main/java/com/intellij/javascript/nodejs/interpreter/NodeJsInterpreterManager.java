/*
 * Project service that holds the project's Node.js interpreter as a reference name, saved in the
 * workspace file under the attribute "interpreter". setInterpreterRef swaps the reference and
 * passes the newly resolved interpreter to each registered listener. A listener is removed when
 * its parent disposable is disposed. getState and loadState write the reference to a single XML
 * element and read it back. Loading does not notify listeners.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the project's Node.js interpreter reference; "node" from PATH until another is chosen.
 */
@Service(Service.Level.PROJECT)
@State(name = "NodeJsInterpreterManager", storages = @Storage("workspace.xml"))
public final class NodeJsInterpreterManager implements PersistentStateComponent<Element> {
  private static final String INTERPRETER_ATTRIBUTE = "interpreter";

  private final Project myProject;
  /**
   * Copy-on-write list, so setInterpreterRef can iterate over it while other threads add or remove
   * listeners.
   */
  private final List<NodeJsInterpreterChangeListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  /**
   * Volatile, because the reference is read and replaced without a lock. It starts as node from
   * PATH, so a project with no saved state still resolves.
   */
  private volatile @NotNull NodeJsInterpreterRef myInterpreterRef = NodeJsLocalInterpreterType.createNodeFromPathRef();
  private volatile boolean myClonedFromDefaultProject;

  public NodeJsInterpreterManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull NodeJsInterpreterManager getInstance(@NotNull Project project) {
    return project.getService(NodeJsInterpreterManager.class);
  }

  public @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  /**
   * The project reference would point at itself here, so it stands for "node" from PATH.
   */
  public void setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
    NodeJsInterpreterRef newRef = interpreterRef.isProjectRef() ? NodeJsLocalInterpreterType.createNodeFromPathRef() : interpreterRef;
    // Setting the same reference again does nothing, so listeners hear only real changes. Equality
    // compares reference names.
    if (newRef.equals(myInterpreterRef)) {
      return;
    }
    myInterpreterRef = newRef;
    // Resolved once after the write and shared by every listener. It is null when no interpreter
    // type recognises the name.
    NodeJsInterpreter interpreter = getInterpreter();
    for (NodeJsInterpreterChangeListener listener : myListeners) {
      listener.interpreterChanged(interpreter);
    }
  }

  public @Nullable NodeJsInterpreter getInterpreter() {
    // resolveWithoutAliases returns null for a project reference instead of asking this manager
    // again. So a loaded "project" name gives no interpreter rather than a loop.
    return myInterpreterRef.resolveWithoutAliases(myProject);
  }

  public boolean isInterpreterAvailable() {
    NodeJsInterpreter interpreter = getInterpreter();
    // Needs both a resolved interpreter and a null result from validate. For a local interpreter,
    // validate returns null only when the file exists and is executable.
    return interpreter != null && interpreter.validate(myProject) == null;
  }

  /**
   * True when the reference came from the default project's settings rather than from this project.
   */
  public boolean isClonedFromDefaultProject() {
    return myClonedFromDefaultProject;
  }

  public void addChangeListener(@NotNull NodeJsInterpreterChangeListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    // Removal is tied to the disposable, so a listener lives no longer than its owner.
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public @NotNull Element getState() {
    Element element = new Element("state");
    // Saves the reference name as it stands, so the next load recreates an equal reference.
    element.setAttribute(INTERPRETER_ATTRIBUTE, myInterpreterRef.getReferenceName());
    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    String referenceName = state.getAttributeValue(INTERPRETER_ATTRIBUTE);
    // A missing attribute keeps the current reference. A blank one becomes the project reference
    // through create.
    if (referenceName != null) {
      myInterpreterRef = NodeJsInterpreterRef.create(referenceName);
    }
  }
}
