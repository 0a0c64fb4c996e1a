package com.intellij.javascript.nodejs.library.core;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.net.URL;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The stub files bundled with the plug-in that declare Node.js globals (require, module, process, __dirname...).
 */
public final class NodeCoreLibraryUtil {
  private static final String GLOBALS_STUB = "/nodejs/core/globals.d.ts";

  private NodeCoreLibraryUtil() {
  }

  /** The bundled globals stub, where the plug-in carries it. */
  public static @NotNull List<VirtualFile> getNodeGlobalStubFiles() {
    URL url = NodeCoreLibraryUtil.class.getResource(GLOBALS_STUB);
    VirtualFile file = url != null ? VfsUtil.findFileByURL(url) : null;
    return file != null ? List.of(file) : List.of();
  }
}
