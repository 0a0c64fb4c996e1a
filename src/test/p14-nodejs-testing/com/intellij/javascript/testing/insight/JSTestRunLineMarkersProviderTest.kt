/*
 * Sets up a project with jest among its dev dependencies, stores a failed state for one test, and
 * then asks the run-line-marker contributor about every PSI element of the file. The icons of the
 * infos it returns, in document order, show the suite's run icon and the test's stored state.
 */
package com.intellij.javascript.testing.insight

import com.intellij.execution.TestStateStorage
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.execution.testframework.sm.runner.states.TestStateInfo
import com.intellij.icons.AllIcons
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSTestRunLineMarkersProviderTest {
  // The registered contributor marks a Jest file's suite with the run icon and its test with the state its last run left,
  // offering the executors and "select in test tree".
  @Test
  fun `a test's gutter icon shows its last state`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"name": "gutter", "devDependencies": {"jest": "^29.0.0"}}""")
    Files.writeString(dir.resolve("math.test.js"), "describe('math', () => {\n  it('adds', () => {});\n});\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    TestStateStorage.getInstance(project).writeState("test://math.adds", TestStateStorage.Record(TestStateInfo.Magnitude.FAILED_INDEX.value))
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/math.test.js")!!)!!
    // The contributor is picked by its simple class name, and single() fails the test if it is
    // missing or found twice.
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").allForLanguage(psiFile.language)
      .single { it.javaClass.simpleName == "JSTestRunLineMarkersProvider" }

    // Every element is visited; mapNotNull keeps only those with an info, and exactly two are
    // expected, for the suite and then the test.
    val infos = SyntaxTraverser.psiTraverser(psiFile).toList().mapNotNull { contributor.getInfo(it) }
    assertEquals(listOf(AllIcons.RunConfigurations.TestState.Run_run, AllIcons.RunConfigurations.TestState.Red2), infos.map { it.icon })
    assertTrue(infos[1].actions.last() is SelectInTestTreeAction)
  }
}
