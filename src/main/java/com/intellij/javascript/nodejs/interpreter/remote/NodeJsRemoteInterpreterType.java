/*
 * Describes the "remote" interpreter kind as a singleton that recognises remote interpreters by
 * URL scheme and forwards listing, creation, editing and deletion to
 * NodeBaseRemoteInterpreterManager. The scheme constants here are shared with
 * NodeJsRemoteInterpreter's static checks. Methods that need the manager return null, an empty
 * list or do nothing when it is absent.
 */
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsRemoteInterpreterType extends NodeJsInterpreterType<NodeJsRemoteInterpreter> {

  private static final NodeJsRemoteInterpreterType INSTANCE = new NodeJsRemoteInterpreterType();

  static final String DOCKER_COMPOSE_PREFIX = "docker-compose://";
  static final String DOCKER_PREFIX = "docker://";
  static final String VAGRANT_PREFIX = "vagrant://";
  static final String SFTP_PREFIX = "sftp://";
  static final String SSH_PREFIX = "ssh://";
  static final String DBST_PREFIX = "dbst://";

  public static @NotNull NodeJsRemoteInterpreterType getInstance() {
    return INSTANCE;
  }

  private static @Nullable NodeBaseRemoteInterpreterManager getManager() {
    return NodeBaseRemoteInterpreterManager.getInstanceBase();
  }

  @Override
  public @NotNull String getName() {
    return "remote";
  }

  @Override
  public boolean isAvailable() {
    return getManager() != null;
  }

  public boolean isRemoteReference(@NotNull NodeJsInterpreterRef ref) {
    return isKnownRemoteReferenceName(ref.getReferenceName());
  }

  private static boolean isKnownRemoteReferenceName(@NotNull String referenceName) {
    return referenceName.startsWith(VAGRANT_PREFIX)
           || referenceName.startsWith(SFTP_PREFIX)
           || referenceName.startsWith(SSH_PREFIX)
           || referenceName.startsWith(DOCKER_PREFIX)
           || referenceName.startsWith(DOCKER_COMPOSE_PREFIX)
           || referenceName.startsWith("sshConfig://")
           || referenceName.startsWith(DBST_PREFIX);
  }

  @Override
  public @Nullable NodeJsRemoteInterpreter findByReferenceName(@NotNull String referenceName) {
    return isKnownRemoteReferenceName(referenceName) ? new NodeJsRemoteInterpreter(referenceName) : null;
  }

  @Override
  public @NotNull List<NodeJsRemoteInterpreter> getInterpreters() {
    NodeBaseRemoteInterpreterManager manager = getManager();
    return manager != null ? manager.getRemoteInterpreters() : Collections.emptyList();
  }

  @Override
  public @Nullable NodeJsRemoteInterpreter showAddDialog(@NotNull Project project) {
    NodeBaseRemoteInterpreterManager manager = getManager();
    if (manager != null) {
      String id = manager.createRemoteInterpreter(project);
      // A null id from the manager produces no interpreter.
      return id != null ? new NodeJsRemoteInterpreter(id) : null;
    }
    return null;
  }

  @Override
  public @Nullable NodeJsRemoteInterpreter edit(@NotNull Project project, @NotNull NodeJsRemoteInterpreter interpreter) {
    NodeBaseRemoteInterpreterManager manager = getManager();
    return manager != null ? manager.editRemoteInterpreter(project, interpreter) : null;
  }

  @Override
  public void setInterpreters(@NotNull List<NodeJsRemoteInterpreter> interpreters) {
    NodeBaseRemoteInterpreterManager manager = getManager();
    if (manager != null) {
      // Deletes from the manager every interpreter missing from the given list, relying on
      // URL-based equality. For example, if the manager holds {A, B} and the list is [B, C], only
      // A is deleted. C is not added here.
      Set<NodeJsRemoteInterpreter> toDelete = new HashSet<>(manager.getRemoteInterpreters());
      for (NodeJsRemoteInterpreter interpreter : interpreters) {
        toDelete.remove(interpreter);
      }
      for (NodeJsRemoteInterpreter interpreter : toDelete) {
        manager.deleteRemoteInterpreter(interpreter);
      }
    }
  }
}
