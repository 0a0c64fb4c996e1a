/*
 * Builds a JSReferenceProject for a shared folder under the package name @my/shared and checks the
 * import path it gives for three files: the root, a file inside it and a file beside it.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A referenced package maps files of its root to import paths under the package name.
 */
class JSReferenceProjectTest {
  @TempDir
  Path dir;

  @Test
  void linkedPathsUnderPackageName() throws IOException {
    Path root = Files.createDirectories(dir.resolve("shared"));
    Files.createDirectories(root.resolve("lib"));
    Files.writeString(root.resolve("lib/a.js"), "export const a = 1;");
    Files.writeString(dir.resolve("outside.js"), "");
    LocalFileSystem fs = LocalFileSystem.getInstance();
    VirtualFile rootFile = fs.findFileByPath(root.toString());
    JSLinkedProject project = new JSReferenceProject(rootFile, "@my/shared");

    // The root maps to the bare package name, a file under it maps to the name plus its relative
    // path, and a file outside the root maps to null.
    assertEquals("@my/shared", project.getLinkedPath(rootFile));
    assertEquals("@my/shared/lib/a.js", project.getLinkedPath(fs.findFileByPath(root.resolve("lib/a.js").toString())));
    assertNull(project.getLinkedPath(fs.findFileByPath(dir.resolve("outside.js").toString())));
  }
}
