package com.intellij.uml.vfs

import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.uml.UmlVirtualFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UmlVirtualFileSystemTest {
  @Test
  fun `a diagram URL gives one diagram file, named after its element until given a title`() {
    val file = VirtualFileManager.getInstance().findFileByUrl("uml://Test/com.example.Order") as UmlVirtualFileSystem.UmlVirtualFile
    // A second lookup of the same URL returns the same instance, not a new file.
    assertSame(file, VirtualFileManager.getInstance().findFileByUrl("uml://Test/com.example.Order"))
    assertEquals("Test", file.providerId)
    assertEquals("com.example.Order", file.presentableName)
    assertEquals("uml://Test/com.example.Order", file.url)

    // The name can be set later; the URL keeps its element part.
    file.presentableName = "Order diagram"
    assertEquals("Order diagram", file.presentableName)
    // A new file is not initialized until setInitialized is called for it.
    assertFalse(UmlVirtualFileSystem.isInitialized(file))
    UmlVirtualFileSystem.setInitialized(file)
    assertTrue(UmlVirtualFileSystem.isInitialized(file))
  }
}
