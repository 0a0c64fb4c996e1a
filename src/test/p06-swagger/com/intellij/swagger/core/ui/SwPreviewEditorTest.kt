/*
 * Opens a project over a temporary directory, writes a small YAML specification and drives its
 * preview. The registered provider makes the text editor, and a SwPreviewCefBrowser and a
 * SwaggerEditorWithPreview are built around it. awaitUrlOtherThan polls the embedded browser's
 * address until a new page has loaded. The switch action is invoked through a hand-built data
 * context, and after each step the test checks the page address, the editor's selected preview
 * type and the project setting. The split editor is disposed in a finally block so its browser
 * goes away even when an assertion fails.
 */
package com.intellij.swagger.core.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.ui.browser.SwPreviewCefBrowser
import com.intellij.swagger.core.ui.browser.strategy.SwaggerUiProviderStrategy
import com.intellij.ui.jcef.JBCefBrowser
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwPreviewEditorTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The URL the preview's browser shows once it differs from the given one (pages load on the preview's background queue). */
  private fun awaitUrlOtherThan(preview: SwPreviewCefBrowser, previous: String?): String {
    // The embedded browser sits in a private field read by reflection; if myCefBrowser is renamed,
    // getDeclaredField throws NoSuchFieldException here.
    val field = SwPreviewCefBrowser::class.java.getDeclaredField("myCefBrowser").apply { isAccessible = true }
    val browser = field.get(preview) as JBCefBrowser
    // Gives the page up to 20 seconds, polling every 20 ms.
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
      val url = browser.cefBrowser.url
      // A null address or about:blank means nothing has loaded yet; skipping previous lets a
      // second call wait past the page already shown.
      if (url != null && url != "about:blank" && url != previous) return url
      Thread.sleep(20)
    }
    throw AssertionError("the preview loaded no page other than $previous")
  }

  // The registered editor provider takes a specification (without an embedded browser it gives the plain text
  // editor, marked as the specification editor); the preview editor loads the page the built-in server serves for the
  // file, and the toolbar's switch action (registered) turns it to Redoc and keeps that choice in the settings.
  @Test
  fun `the preview shows the served Swagger UI page and the toolbar switches it to Redoc`() {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("api.yaml"), """
      openapi: 3.0.3
      info: {title: Pets, version: '1'}
      paths:
        /pets:
          get: {responses: {'200': {description: ok}}}
    """.trimIndent()))!!
    val provider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.extensionList.filterIsInstance<SwaggerUIEditorProvider>().single()
    assertTrue(provider.accept(project, file))
    val textEditor = provider.createEditor(project, file) as TextEditor
    assertTrue(isSwaggerEditor(textEditor.editor))

    // Started with the Swagger UI strategy, so the first page must carry previewType=swagger-ui.
    val preview = SwPreviewCefBrowser(file, textEditor, project, SwaggerUiProviderStrategy)
    val splitEditor = SwaggerEditorWithPreview(textEditor, preview)
    try {
      // With null as previous, the first non-blank address counts.
      val swaggerUiPage = awaitUrlOtherThan(preview, null)
      assertTrue(swaggerUiPage.contains("/__ij-openapi-plugin") && swaggerUiPage.contains("previewType=swagger-ui"), swaggerUiPage)
      assertEquals(SwPreviewType.SWAGGER_UI, splitEditor.getSelectedPreviewType())

      val switchAction = ActionManager.getInstance().getAction("SwDynamicSwitchPreviewProviderAction")
      // The action reaches the project and the split editor only through these two keys.
      val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(PlatformDataKeys.FILE_EDITOR, splitEditor).build()
      val event = AnActionEvent.createFromDataContext("TextEditorWithPreview", null, context)
      // update must run before the presentation is read; it sets visibility and the label, which
      // names the other preview type.
      switchAction.update(event)
      assertTrue(event.presentation.isEnabledAndVisible)
      assertEquals("Switch to Redoc Preview", event.presentation.text)
      switchAction.actionPerformed(event)

      val redocPage = awaitUrlOtherThan(preview, swaggerUiPage)
      assertTrue(redocPage.contains("previewType=redoc"), redocPage)
      assertEquals(SwPreviewType.REDOC, splitEditor.getSelectedPreviewType())
      // The choice is also stored as the project's default preview type, not only in this editor.
      assertEquals(SwPreviewType.REDOC, SwaggerSettings.getInstance(project).state.defaultPreviewType)

      // SHOW_EDITOR hides the preview, after which update must disable the action.
      splitEditor.layout = com.intellij.openapi.fileEditor.TextEditorWithPreview.Layout.SHOW_EDITOR
      switchAction.update(event)
      assertFalse(event.presentation.isEnabledAndVisible, "no switch while the preview is hidden")
    }
    finally {
      // Runs even when an assertion above fails.
      Disposer.dispose(splitEditor)
    }
  }
}
