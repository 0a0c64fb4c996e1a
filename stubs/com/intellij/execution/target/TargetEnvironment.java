// Stand-in for the host platform's TargetEnvironment: a prepared run target with its uploaded volumes and port bindings, that starts processes.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TargetEnvironment {
  private final TargetEnvironmentRequest myRequest;

  protected TargetEnvironment(@NotNull TargetEnvironmentRequest request) {
    myRequest = request;
  }

  public @NotNull TargetEnvironmentRequest getRequest() {
    return myRequest;
  }

  public @NotNull TargetPlatform getTargetPlatform() {
    return myRequest.getTargetPlatform();
  }

  public abstract @NotNull Map<UploadRoot, UploadableVolume> getUploadVolumes();

  public abstract @NotNull Map<TargetPortBinding, ResolvedPortBinding> getTargetPortBindings();

  public abstract @NotNull Map<LocalPortBinding, ResolvedPortBinding> getLocalPortBindings();

  public abstract @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine, @NotNull ProgressIndicator indicator)
    throws ExecutionException;

  public abstract static class TargetPath {
    public static final class Temporary extends TargetPath {
    }

    public static final class Persistent extends TargetPath {
      private final String myAbsolutePath;

      public Persistent(@NotNull String absolutePath) {
        myAbsolutePath = absolutePath;
      }

      public @NotNull String getAbsolutePath() {
        return myAbsolutePath;
      }
    }
  }

  public static final class UploadRoot {
    private final Path myLocalRootPath;
    private final TargetPath myTargetRootPath;

    public UploadRoot(@NotNull Path localRootPath, @NotNull TargetPath targetRootPath) {
      myLocalRootPath = localRootPath;
      myTargetRootPath = targetRootPath;
    }

    public @NotNull Path getLocalRootPath() {
      return myLocalRootPath;
    }

    public @NotNull TargetPath getTargetRootPath() {
      return myTargetRootPath;
    }
  }

  public interface UploadableVolume {
    @NotNull Path getLocalRoot();

    @NotNull String getTargetRoot();

    @NotNull String resolveTargetPath(@NotNull String relativePath) throws IOException;

    void upload(@NotNull String relativePath, @NotNull TargetProgressIndicator targetProgressIndicator) throws IOException;
  }

  public static final class TargetPortBinding {
    private final Integer myLocal;
    private final int myTarget;

    public TargetPortBinding(@Nullable Integer local, int target) {
      myLocal = local;
      myTarget = target;
    }

    public @Nullable Integer getLocal() {
      return myLocal;
    }

    public int getTarget() {
      return myTarget;
    }
  }

  public static final class LocalPortBinding {
    private final int myLocal;
    private final Integer myTarget;

    public LocalPortBinding(int local, @Nullable Integer target) {
      myLocal = local;
      myTarget = target;
    }

    public int getLocal() {
      return myLocal;
    }

    public @Nullable Integer getTarget() {
      return myTarget;
    }
  }
}
