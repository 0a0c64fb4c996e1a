// Stand-in for the host platform's LocalTargetEnvironment: this machine as a run target; it starts the command line as a local process.
package com.intellij.execution.target.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a LocalTargetEnvironmentRequest into a run target on this machine. The constructor maps
 * each upload root to its own absolute local path and each port binding to localhost, taking the
 * missing side from the other port. createProcess turns the targeted command line into a
 * GeneralCommandLine, using the request's parent environment type, and starts it here.
 */
public class LocalTargetEnvironment extends TargetEnvironment {
  private final Map<UploadRoot, UploadableVolume> myUploadVolumes = new LinkedHashMap<>();
  private final Map<TargetPortBinding, ResolvedPortBinding> myTargetPortBindings = new LinkedHashMap<>();
  private final Map<LocalPortBinding, ResolvedPortBinding> myLocalPortBindings = new LinkedHashMap<>();

  public LocalTargetEnvironment(@NotNull LocalTargetEnvironmentRequest request) {
    super(request);
    for (UploadRoot root : request.getUploadVolumes()) {
      Path localRoot = root.getLocalRootPath().toAbsolutePath();
      myUploadVolumes.put(root, new UploadableVolume() {
        @Override
        public @NotNull Path getLocalRoot() {
          return localRoot;
        }

        @Override
        public @NotNull String getTargetRoot() {
          return localRoot.toString();
        }

        @Override
        public @NotNull String resolveTargetPath(@NotNull String relativePath) {
          return localRoot.resolve(relativePath).normalize().toString();
        }

        @Override
        public void upload(@NotNull String relativePath, @NotNull TargetProgressIndicator targetProgressIndicator) {
        }
      });
    }
    for (TargetPortBinding binding : request.getTargetPortBindings()) {
      int local = binding.getLocal() != null ? binding.getLocal() : binding.getTarget();
      myTargetPortBindings.put(binding, new ResolvedPortBinding(new HostPort("localhost", local), new HostPort("localhost", binding.getTarget())));
    }
    for (LocalPortBinding binding : request.getLocalPortBindings()) {
      int target = binding.getTarget() != null ? binding.getTarget() : binding.getLocal();
      myLocalPortBindings.put(binding, new ResolvedPortBinding(new HostPort("localhost", binding.getLocal()), new HostPort("localhost", target)));
    }
  }

  @Override
  public @NotNull LocalTargetEnvironmentRequest getRequest() {
    return (LocalTargetEnvironmentRequest)super.getRequest();
  }

  @Override
  public @NotNull Map<UploadRoot, UploadableVolume> getUploadVolumes() {
    return myUploadVolumes;
  }

  @Override
  public @NotNull Map<TargetPortBinding, ResolvedPortBinding> getTargetPortBindings() {
    return myTargetPortBindings;
  }

  @Override
  public @NotNull Map<LocalPortBinding, ResolvedPortBinding> getLocalPortBindings() {
    return myLocalPortBindings;
  }

  /** The same command line as a plain local one. */
  public @NotNull GeneralCommandLine createGeneralCommandLine(@NotNull TargetedCommandLine commandLine) throws ExecutionException {
    GeneralCommandLine generalCommandLine = new GeneralCommandLine(commandLine.collectCommandsSynchronously());
    generalCommandLine.withParentEnvironmentType(getRequest().getParentEnvironmentType());
    generalCommandLine.withEnvironment(commandLine.getEnvironmentVariables());
    generalCommandLine.setWorkDirectory(commandLine.getWorkingDirectory());
    generalCommandLine.setCharset(commandLine.getCharset());
    return generalCommandLine;
  }

  @Override
  public @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine, @NotNull ProgressIndicator indicator)
    throws ExecutionException {
    return createGeneralCommandLine(commandLine).createProcess();
  }
}
