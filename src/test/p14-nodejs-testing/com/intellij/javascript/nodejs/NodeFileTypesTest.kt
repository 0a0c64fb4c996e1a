package com.intellij.javascript.nodejs

import com.intellij.openapi.fileTypes.FileTypeManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class NodeFileTypesTest {
  @Test
  fun `yarn_lock and test snapshot files get their types`(@TempDir dir: Path) {
    Launcher.run(arrayOf(dir.toString())) {}
    val manager = FileTypeManager.getInstance()
    assertEquals(YarnLockFileType.INSTANCE, manager.getFileTypeByFileName("yarn.lock"))
    // only that exact name: another .lock file is not a yarn lock file
    assertNotSame(YarnLockFileType.INSTANCE, manager.getFileTypeByFileName("package.lock"))
    assertEquals(setOf("version", "resolved", "dependencies"), YarnLockFileType.INSTANCE.syntaxTable.keywords1)
    // test snapshots are plain text files of their own type
    val snapshot = manager.getFileTypeByFileName("App.test.js.snap")
    assertEquals("JavaScript Testing Snapshot", snapshot.name)
  }
}
