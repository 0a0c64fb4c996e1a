/*
 * Models a Node.js interpreter reached through a remote target, identified only by its URL string,
 * which serves as reference name, display name, string form and equality key. Version lookup,
 * validation, run setup and target type all go through
 * NodeBaseRemoteInterpreterManager.getInstanceBase(); when that returns null, each behaves
 * differently: null, an error message, ExecutionException or IllegalStateException. Static helpers
 * classify any interpreter by the URL prefixes declared in NodeJsRemoteInterpreterType.
 */
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.util.NullableConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents remote interpreter, like sftp, ssh, vagrant, docker or docker-compose
 */
public class NodeJsRemoteInterpreter extends NodeJsInterpreter {

  @NlsSafe
  private final String myRemoteUrl;

  public NodeJsRemoteInterpreter(@NotNull @NlsSafe String remoteUrl) {
    myRemoteUrl = remoteUrl;
  }

  @Override
  public @NotNull String getReferenceName() {
    return myRemoteUrl;
  }

  public @NotNull String getRemoteUrl() {
    return myRemoteUrl;
  }

  @Override
  public @NotNull String getPresentableName() {
    return myRemoteUrl;
  }

  @Override
  public @Nullable Ref<SemVer> getCachedVersion() {
    // A null result means no remote manager is available. Otherwise the returned Ref is non-null
    // even when the cached version inside it is null, so callers can tell the two cases apart.
    NodeBaseRemoteInterpreterManager remoteInterpreterManager = NodeBaseRemoteInterpreterManager.getInstanceBase();
    if (remoteInterpreterManager != null) {
      SemVer version = remoteInterpreterManager.getNodeVersionCached(this);
      return Ref.create(version);
    }
    return null;
  }

  @Override
  public void fetchVersion(@NotNull NullableConsumer<? super SemVer> consumer) {
    // Hands the consumer null on a pooled thread, so the callback always runs asynchronously and
    // never on the caller's thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      consumer.consume(null);
    });
  }

  @Override
  public @Nullable String validate(@Nullable Project project) {
    // Only the presence of the remote manager is checked, not the URL; null means valid.
    NodeBaseRemoteInterpreterManager manager = NodeBaseRemoteInterpreterManager.getInstanceBase();
    if (manager == null) {
      return NodeBaseRemoteInterpreterManager.noRemoteNodeInterpreterPluginMessage();
    }
    return null;
  }

  @Override
  public @NotNull NodeJsInterpreterType<? extends NodeJsInterpreter> getType() {
    return NodeJsRemoteInterpreterType.getInstance();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact-class check means a subclass instance never equals a plain NodeJsRemoteInterpreter
    // with the same URL.
    if (o == null || getClass() != o.getClass()) return false;

    NodeJsRemoteInterpreter that = (NodeJsRemoteInterpreter)o;

    // Equality and hashCode rest on the URL alone, so two instances built from the same reference
    // name are interchangeable in hash sets.
    return myRemoteUrl.equals(that.myRemoteUrl);
  }

  @Override
  public int hashCode() {
    return myRemoteUrl.hashCode();
  }

  @Override
  public String toString() {
    return myRemoteUrl;
  }

  public static @Nullable NodeJsRemoteInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    return ObjectUtils.tryCast(interpreter, NodeJsRemoteInterpreter.class);
  }

  public static boolean isDockerCompose(@Nullable NodeJsInterpreter interpreter) {
    return isRemoteInterpreterStartsWith(interpreter, NodeJsRemoteInterpreterType.DOCKER_COMPOSE_PREFIX);
  }

  public static boolean isVagrant(@Nullable NodeJsInterpreter interpreter) {
    return isRemoteInterpreterStartsWith(interpreter, NodeJsRemoteInterpreterType.VAGRANT_PREFIX);
  }

  public static boolean isDocker(@Nullable NodeJsInterpreter interpreter) {
    return isRemoteInterpreterStartsWith(interpreter, NodeJsRemoteInterpreterType.DOCKER_PREFIX);
  }

  public static boolean isSsh(@Nullable NodeJsInterpreter interpreter) {
    return isRemoteInterpreterStartsWith(interpreter, NodeJsRemoteInterpreterType.SSH_PREFIX)
           || isRemoteInterpreterStartsWith(interpreter, NodeJsRemoteInterpreterType.SFTP_PREFIX)
           || isRemoteInterpreterStartsWith(interpreter, "sshConfig://");
  }

  private static boolean isRemoteInterpreterStartsWith(@Nullable NodeJsInterpreter interpreter, @NotNull String prefix) {
    // instanceof is false for null, so null or non-remote interpreters yield false for every
    // prefix.
    return interpreter instanceof NodeJsRemoteInterpreter && ((NodeJsRemoteInterpreter)interpreter).getRemoteUrl().startsWith(prefix);
  }

  @Override
  public @NotNull NodeTargetRunSetup createTargetRunSetup(@NotNull Project project, @NotNull NodeTargetRunOptions options)
    throws ExecutionException {
    NodeBaseRemoteInterpreterManager remoteManager = NodeBaseRemoteInterpreterManager.getInstanceBase();
    if (remoteManager == null) {
      // The missing-manager message is surfaced as a checked ExecutionException so run code can
      // report it.
      throw new ExecutionException(NodeBaseRemoteInterpreterManager.noRemoteNodeInterpreterPluginMessage());
    }
    return remoteManager.createTargetRunSetup(project, this, options);
  }

  @Override
  public @NotNull TargetEnvironmentType<?> getTargetEnvironmentType() throws IllegalStateException {
    NodeBaseRemoteInterpreterManager remoteManager = NodeBaseRemoteInterpreterManager.getInstanceBase();
    if (remoteManager == null) {
      // Unlike createTargetRunSetup, this signals the missing manager with an unchecked
      // IllegalStateException.
      throw new IllegalStateException(NodeBaseRemoteInterpreterManager.noRemoteNodeInterpreterPluginMessage());
    }
    return remoteManager.getTargetEnvironmentType(this);
  }
}
