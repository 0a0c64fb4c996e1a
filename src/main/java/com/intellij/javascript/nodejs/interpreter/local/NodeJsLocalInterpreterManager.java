package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The node executables of this machine: those the user added, node on PATH, and the versions nvm installed; and the
 * version a project asks for in its .nvmrc or .node-version file.
 */
@Service
public final class NodeJsLocalInterpreterManager {
  private static final String[] NODE_VERSION_FILE_NAMES = {".nvmrc", ".node-version"};
  private static final int MAX_ALIAS_DEPTH = 5;

  public static @NotNull NodeJsLocalInterpreterManager getInstance() {
    return ApplicationManager.getApplication().getService(NodeJsLocalInterpreterManager.class);
  }

  public boolean hasValidInterpreters() {
    for (NodeJsLocalInterpreter interpreter : getKnownInterpreters()) {
      if (interpreter.isValid()) return true;
    }
    return false;
  }

  /**
   * Node on PATH, else the first valid interpreter the user added, else the newest nvm installs.
   */
  public @Nullable NodeJsLocalInterpreter detectMostRelevant() {
    NodeJsLocalInterpreter nodeInPath = NodeJsLocalInterpreterType.findNodeInPath();
    if (nodeInPath != null && nodeInPath.isValid()) return nodeInPath;
    for (NodeJsLocalInterpreter interpreter : NodeJsLocalInterpreterType.getInstance().getInterpreters()) {
      if (interpreter.isValid()) return interpreter;
    }
    List<File> nvmNodes = listNvmNodeDirs("");
    return nvmNodes.isEmpty() ? null : new NodeJsLocalInterpreter(getNodeExecutable(nvmNodes.get(0)).getAbsolutePath());
  }

  private static @NotNull List<NodeJsLocalInterpreter> getKnownInterpreters() {
    List<NodeJsLocalInterpreter> interpreters = new ArrayList<>(NodeJsLocalInterpreterType.getInstance().getInterpreters());
    NodeJsLocalInterpreter nodeInPath = NodeJsLocalInterpreterType.findNodeInPath();
    if (nodeInPath != null) interpreters.add(nodeInPath);
    return interpreters;
  }

  /**
   * The .nvmrc (or .node-version) file in the project's folder.
   */
  public static @Nullable NodeVersionFileInfo findNodeVersionFileInfo(@NotNull Project project) {
    String basePath = project.getBasePath();
    if (basePath == null) return null;
    for (String name : NODE_VERSION_FILE_NAMES) {
      File file = new File(basePath, name);
      if (file.isFile()) {
        try {
          return new NodeVersionFileInfo(Files.readString(file.toPath(), StandardCharsets.UTF_8).trim());
        }
        catch (IOException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * The newest node nvm installed that matches the version file's content: a version or its prefix ("18", "v18.2"), or an
   * nvm alias (a file under $NVM_DIR/alias naming a version or another alias).
   *
   * @param aliasDepth how many aliases were followed to get here
   */
  public static @Nullable NodeJsLocalInterpreter resolveNvmRcInterpreter(@NotNull String nvmrcContent, int aliasDepth) {
    String content = nvmrcContent.trim();
    if (content.isEmpty() || aliasDepth > MAX_ALIAS_DEPTH) return null;
    String version = StringUtil.trimStart(content, "v");
    if (!version.isEmpty() && Character.isDigit(version.charAt(0))) {
      List<File> dirs = listNvmNodeDirs(version);
      return dirs.isEmpty() ? null : new NodeJsLocalInterpreter(getNodeExecutable(dirs.get(0)).getAbsolutePath());
    }
    File nvmDir = getNvmDir();
    File alias = nvmDir != null ? new File(new File(nvmDir, "alias"), content) : null;
    if (alias == null || !alias.isFile()) return null;
    try {
      return resolveNvmRcInterpreter(Files.readString(alias.toPath(), StandardCharsets.UTF_8), aliasDepth + 1);
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * The node folders of nvm ($NVM_DIR/versions/node/v&lt;version&gt;) whose version starts with the given prefix, newest first.
   */
  private static @NotNull List<File> listNvmNodeDirs(@NotNull String versionPrefix) {
    File nvmDir = getNvmDir();
    File[] dirs = nvmDir != null ? new File(nvmDir, "versions/node").listFiles() : null;
    if (dirs == null) return List.of();
    List<File> result = new ArrayList<>();
    for (File dir : dirs) {
      String version = StringUtil.trimStart(dir.getName(), "v");
      boolean matches = versionPrefix.isEmpty() || version.equals(versionPrefix) || version.startsWith(versionPrefix + ".");
      if (matches && getNodeExecutable(dir).isFile()) result.add(dir);
    }
    result.sort(Comparator.comparing((File dir) -> versionNumbers(dir.getName()), NodeJsLocalInterpreterManager::compareVersions).reversed());
    return result;
  }

  private static int @NotNull [] versionNumbers(@NotNull String dirName) {
    return Arrays.stream(StringUtil.trimStart(dirName, "v").split("\\.")).mapToInt(part -> StringUtil.parseInt(part, 0)).toArray();
  }

  private static int compareVersions(int @NotNull [] a, int @NotNull [] b) {
    return Arrays.compare(a, b);
  }

  private static @NotNull File getNodeExecutable(@NotNull File nodeDir) {
    return SystemInfo.isWindows ? new File(nodeDir, "node.exe") : new File(nodeDir, "bin/node");
  }

  private static @Nullable File getNvmDir() {
    String nvmDir = System.getenv("NVM_DIR");
    if (!StringUtil.isEmpty(nvmDir)) return new File(nvmDir);
    String home = System.getProperty("user.home");
    return home != null ? new File(home, ".nvm") : null;
  }

  /**
   * The content of a node version file.
   */
  public static final class NodeVersionFileInfo {
    private final String myFileContent;

    public NodeVersionFileInfo(@NotNull String fileContent) {
      myFileContent = fileContent;
    }

    public @NotNull String getFileContent() {
      return myFileContent;
    }
  }
}
