package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

/**
 * The git work tree that holds the project: its base folder or the nearest parent of it with a .git entry.
 */
fun resolveProjectGitRoot(project: Project): Path? {
  val basePath = project.basePath ?: return null
  var dir: Path? = Path.of(basePath).toAbsolutePath()
  while (dir != null) {
    if (Files.exists(dir.resolve(".git"))) return dir
    dir = dir.parent
  }
  return null
}
