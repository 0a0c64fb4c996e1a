// Stand-in for the host platform's LanguageRuntimeType: a kind of language runtime on a run target (Python, Node.js, a custom tool ...), known by its id.
package com.intellij.execution.target;

import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class LanguageRuntimeType<C extends LanguageRuntimeConfiguration> {
  public static final ExtensionPointName<LanguageRuntimeType<?>> EXTENSION_NAME =
    ExtensionPointName.create("com.intellij.executionTargetLanguageRuntimeType");

  private final String myId;

  protected LanguageRuntimeType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public abstract @NotNull String getDisplayName();

  public abstract @NotNull C createDefaultConfig();

  /** What reads the runtime's settings from a target (an image, a host); none by default. */
  public @Nullable Introspector<C> createIntrospector(@NotNull C config) {
    return null;
  }

  public interface Introspector<C> {
    @NotNull CompletableFuture<C> introspect(@NotNull Introspectable subject);
  }

  /** A target that can be asked for its platform, its environment variables and the output of scripts. */
  public abstract static class Introspectable {
    public @NotNull CompletableFuture<TargetPlatform> getTargetPlatform() {
      return CompletableFuture.completedFuture(TargetPlatform.CURRENT);
    }

    public @NotNull CompletableFuture<ProcessOutput> promiseExecuteScript(@NotNull List<String> script) {
      return CompletableFuture.failedFuture(new UnsupportedOperationException());
    }

    public @NotNull CompletableFuture<String> promiseEnvironmentVariable(@NotNull String varName) {
      return CompletableFuture.completedFuture(null);
    }
  }
}
