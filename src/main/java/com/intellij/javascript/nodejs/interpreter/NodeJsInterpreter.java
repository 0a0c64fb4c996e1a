/*
 * Base type for a Node.js interpreter: identity, display name, version lookup, validation and
 * target-run setup. Version access goes through a cache check first, and fetchVersion runs only
 * when getCachedVersion returns null, with both the callback and the promise form following that
 * rule. The target-run methods default to throwing, so only subclasses that override them can be
 * run on a target environment.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.NullableConsumer;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class NodeJsInterpreter {
  public abstract @NotNull NodeJsInterpreterType<? extends NodeJsInterpreter> getType();

  public abstract @NonNls @NotNull String getReferenceName();

  public abstract @NotNull @Nls String getPresentableName();

  /**
   * A null Ref means the version has not been fetched yet; a Ref holding null is a known result
   * and is passed on as null without fetching again.
   */
  public abstract @Nullable Ref<SemVer> getCachedVersion();

  /**
   * The callback may receive null when no version is available.
   */
  public abstract void fetchVersion(@NotNull NullableConsumer<? super SemVer> callback);

  /**
   * Instantly provides version synchronously if version is already cached or defers fetching version and providing it to callback.
   */
  public void provideCachedVersionOrFetch(@NotNull NullableConsumer<? super SemVer> callback) {
    Ref<SemVer> versionRef = getCachedVersion();
    if (versionRef != null) {
      callback.consume(versionRef.get());
    } else {
      fetchVersion(callback);
    }
  }

  public @NotNull Promise<SemVer> provideCachedVersionOrFetch() {
    Ref<SemVer> versionRef = getCachedVersion();
    if (versionRef != null) {
      return Promises.resolvedPromise(versionRef.get());
    }
    AsyncPromise<SemVer> promise = new AsyncPromise<>();
    // The promise is resolved with whatever the callback receives, including null; it is never
    // rejected here, so it stays pending if fetchVersion never calls back.
    fetchVersion(ver -> {
      promise.setResult(ver);
    });
    return promise;
  }

  /**
   * Checks whether the interpreter can be used to run code. If interpreter is not valid, returns a human-readable error message. If the
   * interpreter is valid, returns null.
   */
  public abstract @Nullable @InspectionMessage String validate(@Nullable Project project);

  /**
   * Defaults to plain equals; subclasses can override it to compare more than identity.
   */
  public boolean deepEquals(@Nullable NodeJsInterpreter interpreter) {
    return this.equals(interpreter);
  }

  /**
   * The reference is built from getReferenceName alone, so interpreters sharing a reference name
   * produce equal references.
   */
  public @NotNull NodeJsInterpreterRef toRef() {
    return NodeJsInterpreterRef.create(getReferenceName());
  }

  /**
   * @see #getTargetEnvironmentType()
   */
  public @NotNull NodeTargetRunSetup createTargetRunSetup(@NotNull Project project, @NotNull NodeTargetRunOptions options)
    throws ExecutionException {
    // Interpreters that support target runs must override this together with
    // getTargetEnvironmentType.
    throw new ExecutionException(JavaScriptBundle.message("node.interpreter.unavailable.target", getPresentableName()));
  }

  /**
   * @see #createTargetRunSetup(Project, NodeTargetRunOptions)
   */
  public @Nullable TargetEnvironmentType<?> getTargetEnvironmentType() throws IllegalStateException {
    // Fails with the same message as createTargetRunSetup, naming the interpreter.
    throw new IllegalStateException(JavaScriptBundle.message("node.interpreter.unavailable.target", getPresentableName()));
  }
}
