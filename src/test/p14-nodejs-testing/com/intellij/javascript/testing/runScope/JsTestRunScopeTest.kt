/*
 * Checks JsTestRunScope from three sides. Each kind's editor view is reset from a full SUITE scope
 * and applied to a builder of its own kind, so the built scope shows which fields that view
 * carries. JsTestRunScopeComponent keeps the kind it was shown. A scope survives writeExternal and
 * readExternal, and validateForRunConfiguration rejects a suite scope without a file or names.
 */
package com.intellij.javascript.testing.runScope

import com.intellij.execution.configurations.RuntimeConfigurationError
import host.Launcher
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JsTestRunScopeTest {
  @Test
  fun `each scope kind's editor shows a scope and gives back what it shows`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // All three fields are set, so each kind's result reveals which of them its view passes on.
    val suite = JsTestRunScope.Builder(JsTestRunScopeKind.SUITE)
      .testFilePath("$dir/app.test.js").testDirectoryPath("$dir/tests").testNames(listOf("App", "renders")).build()

    assertTrue(JsTestRunScopeKind.DIRECTORY.createView(project) is JsDirectoryScopeView)
    for (kind in JsTestRunScopeKind.entries) {
      val builder = JsTestRunScope.Builder(kind)
      // resetFrom fills the view from the suite scope, and applyTo writes what the view shows into
      // a builder of the loop's kind.
      kind.createView(project).apply { resetFrom(suite) }.applyTo(builder)
      val edited = builder.build()
      when (kind) {
        // ALL carries no path: the two paths joined give "", so both are empty.
        JsTestRunScopeKind.ALL -> assertEquals("", edited.testFilePath + edited.testDirectoryPath)
        JsTestRunScopeKind.DIRECTORY -> assertEquals("$dir/tests", edited.testDirectoryPath)
        JsTestRunScopeKind.TEST_FILE -> assertEquals("$dir/app.test.js", edited.testFilePath)
        // TEST is built from the same fields as SUITE: the file and the names.
        JsTestRunScopeKind.SUITE, JsTestRunScopeKind.TEST -> {
          assertEquals("$dir/app.test.js", edited.testFilePath)
          assertEquals(listOf("App", "renders"), edited.testNames)
        }
      }
    }

    // the editor of a run configuration keeps the kind it was shown
    val component = JsTestRunScopeComponent(project, 100, true)
    component.resetEditorFrom(suite)
    assertEquals(JsTestRunScopeKind.SUITE, component.scope.kind)
    assertEquals(listOf("App", "renders"), component.scope.testNames)
  }

  @Test
  fun `a scope is stored and read back, and a suite scope needs a test file and a name`() {
    val suite = JsTestRunScope.Builder(JsTestRunScopeKind.SUITE).testFilePath("/p/a.test.js").testNames(listOf("A", "b")).build()
    val element = Element("configuration")
    suite.writeExternal(element)
    val read = JsTestRunScope.readExternal(element)
    assertEquals(JsTestRunScopeKind.SUITE, read.kind)
    assertEquals("/p/a.test.js", read.testFilePath)
    assertEquals(listOf("A", "b"), read.testNames)
    // An element with no stored scope reads back as ALL.
    assertEquals(JsTestRunScopeKind.ALL, JsTestRunScope.readExternal(Element("configuration")).kind)

    // With existence unchecked, the read-back suite scope is valid and no exception is thrown.
    read.validateForRunConfiguration(false)
    // builder() starts from the read scope, so each case differs from the valid one only by the
    // emptied names or the emptied file path.
    assertThrows(RuntimeConfigurationError::class.java) { read.builder().testNames(emptyList()).build().validateForRunConfiguration(false) }
    assertThrows(RuntimeConfigurationError::class.java) { read.builder().testFilePath("").build().validateForRunConfiguration(false) }
    // with existence checked, a file that isn't there fails
    assertThrows(RuntimeConfigurationError::class.java) { read.validateForRunConfiguration(true) }
  }
}
