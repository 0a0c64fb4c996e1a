/*
 * Project service that keeps one Flow server per config directory and hands it to the files under
 * that config. getServiceImpl finds the file's nearest Flow config, but only while the project is
 * open and the Flow executable path points to an existing file. It then puts an atomic lazy value
 * into a concurrent map keyed by the config directory, and the first caller's value is the one
 * kept. Evaluating that value picks an LSP or CLI server, registers it for disposal under this
 * manager and starts it. Callers that ask only for started services get null until the server has
 * started.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfigService;
import com.intellij.lang.javascript.flow.lsp.FlowJSLspService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSServerManager implements Disposable {

  private final @NotNull Project myProject;
  /**
   * The values are lazy so that racing callers for one directory end up sharing a single service,
   * which is created only when its value is first read.
   */
  private final @NotNull ConcurrentMap<VirtualFile, NotNullLazyValue<FlowJSServerService>> myConfigDirToServer;

  public FlowJSServerManager(@NotNull Project project) {
    myProject = project;
    myConfigDirToServer = new ConcurrentHashMap<>();
  }

  public static FlowJSServerManager getInstance(@NotNull Project project) {
    return project.getService(FlowJSServerManager.class);
  }

  /**
   * Defaults onlyStarted to true, so a server that has not started yet yields null.
   */
  public static @Nullable FlowJSServerService getService(@NotNull PsiFile file) {
    return getService(file, true);
  }

  /**
   * Find suitable service
   * @param onlyStarted false, when service for future running could be returned, true, when service should be already started
   */
  public static FlowJSServerService getService(@NotNull PsiFile file, boolean onlyStarted) {
    return getInstance(file.getProject()).getServiceImpl(file, onlyStarted);
  }

  /**
   * True only when the file's nearest config lives in the same directory as the service's config;
   * a file with no config gives false.
   */
  public static boolean isServiceOfFile(@NotNull VirtualFile file, @NotNull FlowJSServerService service, @NotNull Project project) {
    VirtualFile directory = service.getConfig().getConfigDirectory();
    FlowJSConfig fileConfig = FlowJSConfigService.getService(project).getNearestConfig(file);
    return fileConfig != null && directory.equals(fileConfig.getConfigDirectory());
  }

  private @Nullable FlowJSServerService getServiceImpl(@NotNull PsiFile file, boolean onlyStarted) {
    var project = file.getProject();
    // Null when Flow is unavailable for the file or no config is found for it.
    var config = getConfigForService(file.getVirtualFile());

    if (config == null) {
      return null;
    }

    // A new lazy is built on every call but is kept only if the directory has no entry yet; a lazy
    // that is not kept is never evaluated, so it creates no service.
    NotNullLazyValue<FlowJSServerService> newServerServiceLazy = NotNullLazyValue.atomicLazy(() -> {
      boolean useLsp = preferLsp();
      if (useLsp) { // may be heavy
        // If this check throws, useLsp stays true from preferLsp, so the LSP service is still
        // chosen.
        try {
          useLsp = FlowJSServerService.isLspAvailable(project);
        }
        catch (Exception ignored) {

        }
      }

      FlowJSServerService service = useLsp ? new FlowJSLspService(config, project) : new FlowJSCliService(config, project);
      // Ties the service's disposal to this manager's, so disposing the manager also disposes
      // every created service.
      Disposer.register(this, service);
      service.startServer();
      return service;
    });

    // putIfAbsent returns the existing lazy, or null when newServerServiceLazy was stored.
    NotNullLazyValue<FlowJSServerService> serverServiceLazy = myConfigDirToServer.putIfAbsent(config.getConfigDirectory(), newServerServiceLazy);
    if (serverServiceLazy == null) {
      serverServiceLazy = newServerServiceLazy;
    }
    // Getting the value creates the service and starts its server even when onlyStarted leads to a
    // null return. The service stays cached for later calls.
    FlowJSServerService serverService = serverServiceLazy.getValue();
    if (onlyStarted && !serverService.isServiceStarted()) {
      return null;
    }
    return serverService;
  }

  /**
   * Find config for future service associated with {@code file}, or {@code null}, when current config can't be associated with {@code file}
   */
  public @Nullable FlowJSConfig getConfigForService(@NotNull VirtualFile file) {
    // Returns null while the project is closed or disposed, or when no usable Flow executable is
    // found.
    if (!isFlowAvailable(file)) {
      return null;
    }

    FlowJSConfigService configService = FlowJSConfigService.getService(myProject);
    return configService.getNearestConfig(file);
  }

  public static boolean preferLsp() {
    // Read each time a service is created; changing the key affects only services created
    // afterwards, since existing map entries keep their kind.
    return Registry.is("javascript.flow.use.lsp");
  }

  public boolean isFlowAvailable() {
    return isFlowAvailable(null);
  }

  private boolean isFlowAvailable(@Nullable VirtualFile virtualFile) {
    if (myProject.isDisposed() || !myProject.isOpen()) {
      return false;
    }

    // From the no-argument overload, the file passed here is null.
    FlowJSSettings.FlowJSExecutable flowExecutable = FlowJSSettingsManager.getFlowExecutable(virtualFile, myProject);

    if (flowExecutable == null) {
      return false;
    }

    // The executable must exist on the local file system; a path that is not found means Flow is
    // unavailable.
    VirtualFile executableFile = LocalFileSystem.getInstance().findFileByPath(flowExecutable.getPackageOrExePath());

    return executableFile != null;
  }

  public @NotNull List<FlowJSServerService> getAllServers() {
    // Reads each entry's value, so any lazy that has not been evaluated yet is created and started
    // by this call.
    return ContainerUtil.map(myConfigDirToServer.values(), NotNullLazyValue::getValue);
  }

  @Override
  public void dispose() {
    // Only empties the map; the services themselves are disposed through their registration under
    // this manager.
    myConfigDirToServer.clear();
  }
}
