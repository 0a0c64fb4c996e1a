package com.intellij.httpClient.graphql.notification

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorNotificationProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpClientGraphQLPluginAdvertisementTest {
  // Opening a file, the registered advertisement reads its registry flag; above a .http
  // file holding a GRAPHQL request it finds the GraphQL plug-in (every plug-in runs from the build
  // here), so no file gets a banner.
  @Test
  fun `opening files the GraphQL advertisement finds the plugin installed`(@TempDir folder: Path) {
    val graphql = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GRAPHQL http://localhost/graphql\n\nquery { hello }\n"))!!
    val plain = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("notes.txt"), "GRAPHQL\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .filterIsInstance<HttpClientGraphQLPluginAdvertisement>().single()
    assertNull(provider.collectNotificationData(project, graphql))
    assertNull(provider.collectNotificationData(project, plain))
  }
}
