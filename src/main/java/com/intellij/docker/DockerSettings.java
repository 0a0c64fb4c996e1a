/*
 * Application-wide persisted settings holding the paths to the docker and compose executables. The
 * platform saves through getState into docker-tools.xml, with docker.xml listed as a deprecated
 * storage, and restores through loadState. The getters fill missing paths lazily and cache them in
 * the fields, so later saves include them. A legacy flag from stored state, when set, makes the
 * first getDockerComposePath call replace the compose path with the docker path and clear the
 * flag, so the next save stores it as false.
 */
package com.intellij.docker;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(
  name = "DockerSettings",
  storages = {
    @Storage(value = "docker.xml", roamingType = RoamingType.DISABLED, deprecated = true),
    @Storage(value = "docker-tools.xml", roamingType = RoamingType.DISABLED)
  })
public class DockerSettings implements PersistentStateComponent<DockerSettings.State> {
  // On macOS this fixed path is used as the docker default with no PATH lookup.
  private static final String DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X = "/usr/local/bin/docker";
  private static final String DEFAULT_DOCKER_COMPOSE_EXECUTABLE_ON_MAC_OS_X = "/usr/local/bin/docker-compose";

  // Null means not yet known; the getters fill these fields lazily and keep the result.
  private String myDockerComposePath;
  private String myDockerPath;
  // Legacy flag, read only by getDockerComposePath, which clears it after a one-time migration.
  @Deprecated(forRemoval = true)
  private boolean myUseComposeV2;

  public static @NotNull DockerSettings getInstance() {
    return ApplicationManager.getApplication().getService(DockerSettings.class);
  }

  @Override
  public @Nullable State getState() {
    // A fresh snapshot is built on each save; a path that no getter has filled yet is stored as
    // null.
    State state = new State();
    state.setUseComposeV2(myUseComposeV2);
    state.setDockerComposePath(myDockerComposePath);
    state.setDockerPath(myDockerPath);
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    setDockerComposePath(state.getDockerComposePath());
    setDockerPath(state.getDockerPath());
    // The flag is restored without clearing the compose path, so the migration still runs on the
    // next getDockerComposePath call.
    myUseComposeV2 = state.isUseComposeV2();
  }

  @ApiStatus.Internal
  public @NotNull String getDockerComposePath() {
    // One-time migration: with the flag set, a stored compose path such as "/opt/docker-compose"
    // is dropped in favour of the docker path. The flag is then cleared, so this branch runs at
    // most once per loaded state.
    if (myUseComposeV2) {
      myDockerComposePath = getDockerPath();
      myUseComposeV2 = false;
    }
    // An unset compose path falls back to the docker executable, not to a separate compose binary,
    // and the result is cached.
    if (myDockerComposePath == null) {
      myDockerComposePath = getDockerPath();
    }
    return myDockerComposePath;
  }

  public @NotNull String getDockerPath() {
    if (myDockerPath == null) {
      // Off macOS, PATH is searched for "docker" or, on Windows, "docker.exe". The cached result
      // is not refreshed if PATH changes later, unless the path is set again.
      myDockerPath = SystemInfo.isMac ? DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X : tryToFindInPath(defaultDockerExecutable());
    }
    return myDockerPath;
  }

  public void setDockerComposePath(String dockerComposePath) {
    // Passing null re-enables the lazy default in the getter.
    myDockerComposePath = dockerComposePath;
  }

  public void setDockerPath(String dockerPath) {
    myDockerPath = dockerPath;
  }

  private static @NotNull String defaultDockerComposeExecutable() {
    return SystemInfo.isWindows ? "docker-compose.exe" : "docker-compose";
  }

  private static @NotNull String defaultDockerExecutable() {
    return SystemInfo.isWindows ? "docker.exe" : "docker";
  }

  private static @NotNull String tryToFindInPath(final @NotNull String baseName) {
    File foundInPath = PathEnvironmentVariableUtil.findInPath(baseName);
    // When nothing is found on PATH, the bare name such as "docker" is returned, so resolution is
    // left to the process launcher.
    return foundInPath != null ? foundInPath.getAbsolutePath() : baseName;
  }

  // Serializable bean mirroring the outer fields; the platform fills it through the getters and
  // setters.
  static class State {
    private String myDockerComposePath;
    private String myDockerPath;
    private boolean myUseComposeV2;

    @Deprecated(forRemoval = true)
    public boolean isUseComposeV2() {
      return myUseComposeV2;
    }

    @Deprecated(forRemoval = true)
    public void setUseComposeV2(boolean useComposeV2) {
      myUseComposeV2 = useComposeV2;
    }

    public String getDockerPath() {
      return myDockerPath;
    }

    public void setDockerPath(String dockerPath) {
      myDockerPath = dockerPath;
    }

    public void setDockerComposePath(String dockerComposePath) {
      myDockerComposePath = dockerComposePath;
    }

    public String getDockerComposePath() {
      return myDockerComposePath;
    }
  }
}
