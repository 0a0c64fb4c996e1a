/*
 * Finds the directories listed in NODE_PATH for a context file, and builds NODE_PATH values for
 * launched Node processes. The value comes from the first env file returned by DotEnvFileManager
 * that defines it, then from a run-configuration provider service, then from the IDE's
 * environment. Relative entries are resolved against the directory of the context stored in
 * NodePathData. The last parsed result is kept in a single-entry volatile cache keyed by
 * NodePathData, so repeated calls with the same value and context skip reparsing. The static
 * helpers put extra entries in front of an existing NODE_PATH, using ';' on Windows and ':'
 * elsewhere.
 */
package com.intellij.javascript.nodejs.reference;

import com.google.common.base.Splitter;
import com.intellij.execution.Platform;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.javascript.nodejs.env.DotEnvFileManager;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePathManager {

  public static final String NODE_PATH = "NODE_PATH";
  /**
   * Separator for the IDE's own platform, used when parsing and in prependPath; prependNodePaths
   * uses the target's platform instead.
   */
  private static final char NODE_PATH_SEPARATOR = getNodePathSeparator(Platform.current());

  private final Project myProject;
  /**
   * Holds one (data, parsed paths) pair and is replaced as a whole, so first and second always
   * belong together; getNodePaths reads it once into a local before comparing.
   */
  private volatile Pair<NodePathData, List<VirtualFile>> myCache;

  public NodePathManager(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull List<VirtualFile> getNodePaths(@Nullable VirtualFile contextFile) {
    NodePathData nodePathData = findNodePathData(contextFile);
    // When no source defines NODE_PATH, the result is an empty list and the cache is left as it
    // is.
    if (nodePathData == null) {
      return Collections.emptyList();
    }
    Pair<NodePathData, List<VirtualFile>> value = myCache;
    // A cache hit needs both the same value string and the same context file; two env files with
    // identical NODE_PATH text still miss because their files differ.
    if (value != null && nodePathData.equals(value.first)) {
      // reuse the paths parsed for the same NODE_PATH data
      return value.second;
    }
    List<VirtualFile> paths = parsePathsFromNodePathEnvVariable(nodePathData);
    value = Pair.create(nodePathData, paths);
    myCache = value;
    return paths;
  }

  private @Nullable NodePathData findNodePathData(@Nullable VirtualFile contextFileOrDir) {
    DotEnvFileManager envFileManager = DotEnvFileManager.getInstance(myProject);
    if (contextFileOrDir != null) {
      // The first env file in the returned list that defines NODE_PATH wins, even if later ones
      // also define it, and its file becomes the base for relative entries.
      List<DotEnvFileManager.EnvFileData> envFileDataList = envFileManager.findEnvs(contextFileOrDir);
      for (DotEnvFileManager.EnvFileData envFileData : envFileDataList) {
        String value = envFileData.getEnvs().get(NODE_PATH);
        if (value != null) {
          return new NodePathData(value, envFileData.getEnvFile());
        }
      }
    }
    // The provider is an optional project service and may be absent, hence the null check.
    NodeRunConfigurationNodePathProvider configProvider = NodeRunConfigurationNodePathProvider.getInstance(myProject);
    if (configProvider != null) {
      NodePathData nodePath = configProvider.getNodePathData();
      if (nodePath != null) {
        return nodePath;
      }
    }
    // This last fallback has no context file, so only absolute entries from it can resolve.
    String path = EnvironmentUtil.getValue(NODE_PATH);
    if (path != null) return new NodePathData(path, null);
    return null;
  }

  private static @NotNull List<VirtualFile> parsePathsFromNodePathEnvVariable(@NotNull NodePathData nodePathData) {
    // Blank or whitespace-only values yield no paths, without splitting.
    if (StringUtil.isEmptyOrSpaces(nodePathData.myNodePathValue)) {
      return Collections.emptyList();
    }
    // Example on Linux: "lib:/opt/mods::" splits into "lib", "/opt/mods", "" and "", and the empty
    // pieces are skipped below.
    Iterable<String> paths = Splitter.on(NODE_PATH_SEPARATOR).split(nodePathData.myNodePathValue);
    VirtualFile contextDir = nodePathData.myContextFileOrDir;
    // A context that is a file, such as an env file, is replaced by its parent, so relative
    // entries resolve against the folder that holds it.
    if (contextDir != null && !contextDir.isDirectory()) {
      contextDir = contextDir.getParent();
    }
    List<VirtualFile> result = new ArrayList<>();
    LocalFileSystem lfs = LocalFileSystem.getInstance();
    for (String path : paths) {
      if (StringUtil.isNotEmpty(path)) {
        VirtualFile dir = null;
        // Absolute entries are looked up in the local file system; relative ones need a context
        // directory and are dropped without one.
        if (OSAgnosticPathUtil.isAbsolute(path)) {
          dir = lfs.findFileByPath(path);
        }
        else if (contextDir != null) {
          dir = contextDir.findFileByRelativePath(path);
        }
        // Entries that cannot be found are omitted, so the result can be shorter than the number
        // of entries.
        if (dir != null) {
          result.add(dir);
        }
      }
    }
    return result;
  }

  public static @NotNull EnvironmentVariablesData prependPath(@NotNull EnvironmentVariablesData envData, @NotNull String extraNodePath) {
    String existingNodePath = envData.getEnvs().get(NODE_PATH);
    // If the configuration sets no NODE_PATH itself but inherits the parent environment, the
    // inherited value is the one to extend.
    if (existingNodePath == null && envData.isPassParentEnvs()) {
      existingNodePath = EnvironmentUtil.getEnvironmentMap().get(NODE_PATH);
    }
    existingNodePath = StringUtil.notNullize(existingNodePath);
    // Worked example on Linux with extra "/x": existing "" gives "/x", existing ":/a" gives
    // "/x:/a", and existing "/a" gives "/x:/a"; a leading separator is reused rather than doubled.
    if (existingNodePath.isEmpty() || StringUtil.startsWithChar(existingNodePath, NODE_PATH_SEPARATOR)) {
      existingNodePath = extraNodePath + existingNodePath;
    } else {
      existingNodePath = extraNodePath + NODE_PATH_SEPARATOR + existingNodePath;
    }
    // A copy is modified, so the passed envData is not changed; NODE_PATH keeps its position if
    // already present, otherwise it is added last.
    LinkedHashMap<String, String> envs = new LinkedHashMap<>(envData.getEnvs());
    envs.put(NODE_PATH, existingNodePath);
    // The LinkedHashMap keeps the insertion order of the variables.
    return EnvironmentVariablesData.create(envs, envData.isPassParentEnvs());
  }

  public static void prependNodePaths(@NotNull NodeTargetRun targetRun, @NotNull List<String> localNodePathDirs) {
    if (localNodePathDirs.isEmpty()) {
      return; // nothing to prepend
    }
    TargetedCommandLineBuilder commandLine = targetRun.getCommandLineBuilder();
    // Local directories are mapped to target paths first, and the existing NODE_PATH value, if
    // any, comes last, so the new entries come earlier in the search order.
    List<TargetValue<String>> resultTargetValues = ContainerUtil.concat(
      ContainerUtil.map(localNodePathDirs, dir -> targetRun.path(dir)),
      ContainerUtil.createMaybeSingletonList(commandLine.getEnvironmentVariable(NODE_PATH)));

    // The combined value joins the parts with the separator of the target platform rather than the
    // IDE's, for example ';' for a Windows target.
    commandLine.addEnvironmentVariable(NODE_PATH, TargetValue.composite(
      resultTargetValues, values -> String.join(String.valueOf(getNodePathSeparator(
      targetRun.getRequest().getTargetPlatform().getPlatform())), values)));
  }

  private static char getNodePathSeparator(@NotNull Platform platform) {
    return platform == Platform.WINDOWS ? ';' : ':';
  }

  /**
   * Optional project service that supplies NODE_PATH from a run configuration; it is consulted
   * only when no env file defines the variable.
   */
  public interface NodeRunConfigurationNodePathProvider {
    @Nullable NodePathData getNodePathData();

    static @Nullable NodeRunConfigurationNodePathProvider getInstance(@NotNull Project project) {
      return project.getService(NodeRunConfigurationNodePathProvider.class);
    }
  }

  /**
   * Cache key for parsed paths: the raw NODE_PATH string and the file or directory that relative
   * entries are resolved from.
   */
  public static class NodePathData {
    private final String myNodePathValue;
    private final VirtualFile myContextFileOrDir;

    public NodePathData(@NotNull String nodePathValue, @Nullable VirtualFile contextFileOrDir) {
      myNodePathValue = nodePathValue;
      myContextFileOrDir = contextFileOrDir;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NodePathData data = (NodePathData)o;
      // The context may be null, hence Objects.equals; equality on both fields decides a cache hit
      // in getNodePaths.
      return myNodePathValue.equals(data.myNodePathValue) &&
             Objects.equals(myContextFileOrDir, data.myContextFileOrDir);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myNodePathValue, myContextFileOrDir);
    }
  }
}
