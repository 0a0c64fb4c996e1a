package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.util.HtmlUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Imports by URL (remote modules) and the folder their downloads are kept in.
 */
public final class JSUrlImportsUtil {
  public static final String REMOTE_MODULES_DIRECTORY = "javascript/remoteModules";

  private JSUrlImportsUtil() {
  }

  public static @NotNull String getRemoteModulesDirectoryPath() {
    return FileUtil.toSystemIndependentName(PathManager.getSystemPath()) + "/" + REMOTE_MODULES_DIRECTORY;
  }

  /** Whether the module text is a remote URL: it starts with "http://" or "https://". */
  public static boolean startsWithRemoteUrlPrefix(@NotNull String text) {
    return text.startsWith("http://") || text.startsWith("https://");
  }

  /** Whether a remote module may be imported from the URL: an http or https URL. */
  public static boolean isSupportedRemoteModuleUrl(@NotNull String url) {
    return startsWithRemoteUrlPrefix(url);
  }

  /** Whether the tag is a module script: a script tag with type="module". */
  public static boolean isModuleContext(@org.jetbrains.annotations.Nullable XmlTag tag, @org.jetbrains.annotations.Nullable XmlAttributeValue value) {
    return HtmlUtil.isScriptTag(tag) && "module".equals(tag.getAttributeValue("type"));
  }

  /** Whether the attribute is the src of a module script, whose value then names a remote module. */
  public static boolean isRemoteModuleReferenceAttribute(@NotNull XmlAttribute attribute, @org.jetbrains.annotations.Nullable XmlAttributeValue value) {
    return "src".equals(attribute.getName()) && isModuleContext(attribute.getParent(), value);
  }

  /** The file at the path in the local file system, else null. */
  public static @org.jetbrains.annotations.Nullable VirtualFile findFileByPath(@NotNull String path) {
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
  }

  /**
   * The URL a remote module is downloaded from: with adjustLocation, the non-minified version of the location.
   */
  public static @NotNull String getRemoteModuleUrlForDownload(@NotNull String url, boolean adjustLocation) {
    return adjustLocation ? com.intellij.lang.javascript.library.JSLibraryUtil.getDevVersionLocation(url, true) : url;
  }

  /**
   * Where a remote module's entry file is kept: its URL's host and path without scheme, query or fragment (a port's ':' as
   * '_'), relative to the remote modules directory, or under it when relative is false.
   */
  public static @NotNull String remoteModuleUrlToEntryPath(@NotNull String url, boolean relative, boolean adjustLocation) {
    String path = StringUtil.trimStart(StringUtil.trimStart(getRemoteModuleUrlForDownload(url, adjustLocation), "http://"), "https://");
    int end = StringUtil.indexOfAny(path, "?#");
    if (end >= 0) path = path.substring(0, end);
    path = path.replace(':', '_');
    return relative ? path : getRemoteModulesDirectoryPath() + "/" + path;
  }

  /**
   * Whether the file is a downloaded remote module.
   */
  public static boolean isInRemoteModulesLibrary(@NotNull VirtualFile file) {
    return FileUtil.isAncestor(getRemoteModulesDirectoryPath(), file.getPath(), false);
  }
}
