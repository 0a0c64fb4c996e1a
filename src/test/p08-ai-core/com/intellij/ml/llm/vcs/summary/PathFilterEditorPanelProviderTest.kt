/*
 * Checks the editor notification that names the saved path filter on the update summary file.
 * There is no panel before a structure filter is saved and none on other files; after saving, a
 * panel names the saved folder, and it goes away once GenerateCommitSummary.markFiltersInitialized
 * has run. The provider comes from the editor notification extension point, and its panel is built
 * against a real text editor for a light file with the update summary's name.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.vcs.log.VcsLogFilterCollection
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The paths filter offered on the summary shown after an update. */
class PathFilterEditorPanelProviderTest {
  @Test
  fun `the summary file names its saved paths on a panel until the filters were set once, and other files get none`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails unless exactly one registered provider is a PathFilterEditorPanelProvider.
    val provider = ExtensionPointName.create<EditorNotificationProvider>("com.intellij.editorNotificationProvider")
      .extensionList.single { it is PathFilterEditorPanelProvider }
    val summary = LightVirtualFile(UpdateCommitSummary.name, "summary")
    assertNull(provider.collectNotificationData(project, summary))

    // Backslashes become slashes so the saved dir: value and the expected panel text match on
    // every platform.
    val src = folder.resolve("src").toString().replace('\\', '/')
    project.service<GenerateCommitsSummaryLogProperties>().saveFilterValues(VcsLogFilterCollection.STRUCTURE_FILTER.name, listOf("dir:$src"))
    assertNull(provider.collectNotificationData(project, LightVirtualFile("Other.md", "text")))
    val editor = TextEditorProvider.getInstance().createEditor(project, summary)
    val panel = provider.collectNotificationData(project, summary)!!.apply(editor) as EditorNotificationPanel
    assertEquals("Summary of the commits in $src", panel.text)

    GenerateCommitSummary.markFiltersInitialized(project)
    assertNull(provider.collectNotificationData(project, summary))
  }
}
