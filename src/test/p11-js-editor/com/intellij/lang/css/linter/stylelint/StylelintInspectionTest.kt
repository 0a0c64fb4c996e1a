/*
 * Drives the Stylelint integration end to end by opening a host project over a temp folder and
 * configuring Stylelint with a package. The registered inspection then runs over a stylesheet
 * through a problems holder. One test uses stylelint installed once from npm. Others write a small
 * node package named stylelint whose cli echoes its arguments and input, so the runner's command
 * line, fix mode and error handling can be checked exactly. Tests that need node are skipped when
 * node cannot be run.
 */
package com.intellij.lang.css.linter.stylelint

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.javascript.linter.ExtendedLinterState
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.google.gson.JsonSyntaxException
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * The registered Stylelint inspection runs the stylelint package with the machine's node on a stylesheet and
 * reports its problems; the runner's command line, its fix mode (through the registered fix action) and its error paths.
 */
class StylelintInspectionTest {
  @TempDir
  lateinit var folder: Path

  private fun open(): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  private fun psiFile(project: Project, name: String): PsiFile =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(name))!!)!!

  private fun inspect(project: Project, name: String): List<Pair<String, String>> {
    // Finds the inspection by its short name among all registered local inspections; single fails
    // if there is none or more than one.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "Stylelint" }
    val file = psiFile(project, name)
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    file.accept(inspection.buildVisitor(holder, false))
    // Each problem becomes a pair of the text its range covers and its description. A missing
    // range, or one spanning the whole file, gives an empty first part, which is how whole-file
    // problems show in the tests below.
    return holder.results.map { problem ->
      val range = problem.textRangeInElement
      (if (range != null && range != file.textRange) range.substring(file.text) else "") to problem.descriptionTemplate
    }
  }

  /** A stand-in stylelint package: its cli prints its arguments and the text it read, as a report or (with --fix) as the text. */
  private fun fakeStylelint(dir: String, version: String, stderr: String? = null): NodePackage {
    val packageDir = Files.createDirectories(folder.resolve(dir))
    Files.writeString(packageDir.resolve("package.json"), """{"name": "stylelint", "version": "$version", "bin": {"stylelint": "cli.js"}}""")
    Files.writeString(packageDir.resolve("cli.js"), """
      let input = '';
      process.stdin.on('data', d => input += d).on('end', () => {
        const args = process.argv.slice(2);
        if (${stderr != null}) process.stderr.write(${com.google.gson.Gson().toJson(stderr ?: "")});
        else if (args.includes('--fix')) process.stdout.write(input.toUpperCase());
        else process.stderr.write(JSON.stringify([{warnings: [{line: 1, column: 1, endLine: 1, endColumn: 2, rule: 'r',
          severity: 'warning', text: args.join(' ') + ' | ' + input}]}]));
      });
    """.trimIndent())
    return NodePackage(packageDir.toString())
  }

  private fun configure(project: Project, stylelintPackage: NodePackage) {
    // Turns Stylelint on with the given package and a files pattern that matches only .css files,
    // which is why b.js is not linted later.
    StylelintConfiguration.getInstance(project).setExtendedState(ExtendedLinterState(true, StylelintState(stylelintPackage, "", "**/*.{css}")))
  }

  private fun assumeNode() {
    // A missing node makes start throw, and runCatching turns that into false, so the test is
    // skipped instead of failing.
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
  }

  @Test
  fun `stylelint from npm reports the broken rules of a stylesheet`() {
    assumeNode()
    // The install runs at most once per test run and is shared by every test that reads it.
    val installed = installedStylelint
    assumeTrue(installed != null, "stylelint could not be installed from npm")
    Files.createDirectories(folder.resolve("node_modules"))
    // Linking the installed package into the folder's node_modules makes it the project's own
    // dependency.
    Files.createSymbolicLink(folder.resolve("node_modules/stylelint"), installed!!)
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"stylelint": "^16.0.0"}}""")
    Files.writeString(folder.resolve(".stylelintrc.json"),
                      """{"rules": {"color-no-invalid-hex": true, "block-no-empty": [true, {"severity": "warning"}]}}""")
    // The first rule of the stylesheet holds an invalid hex color and the second an empty block,
    // so each breaks one configured rule.
    Files.writeString(folder.resolve("a.css"), "a { color: #ffz; }\nb {}\n")
    val project = open()

    // the default package is the project's own stylelint dependency
    assertEquals(folder.resolve("node_modules/stylelint").toString(),
                 StylelintConfiguration.getInstance(project).extendedState.state.stylelintPackage.systemDependentPath)
    assertEquals(listOf("{}" to "Unexpected empty block (block-no-empty)",
                        "#ffz" to "Unexpected invalid hex color \"#ffz\" (color-no-invalid-hex)"),
                 inspect(project, "a.css"))
    // the editor's annotator runs only while Stylelint is turned on
    val annotator = ExtensionPointName<Any>("com.intellij.externalAnnotator").extensionList.filterIsInstance<StylelintExternalAnnotator>().single()
    assertNull(annotator.collectInformation(psiFile(project, "a.css")))
    configure(project, StylelintConfiguration.getInstance(project).extendedState.state.stylelintPackage)
    assertNotNull(annotator.collectInformation(psiFile(project, "a.css")))
  }

  @Test
  fun `the command line lints the text through stdin, and the fix action writes the fixed text`() {
    assumeNode()
    Files.writeString(folder.resolve("package.json"), "{}")
    Files.createDirectories(folder.resolve("styles"))
    Files.writeString(folder.resolve("styles/a.css"), "a {}\n")
    Files.writeString(folder.resolve("b.js"), "let b;\n")
    val project = open()
    configure(project, fakeStylelint("fake16", "16.0.0"))

    // run from the folder of package.json; stylelint 16 reports on stderr; the first line and column start the range
    assertEquals(listOf("a" to "-f json --stdin-filename styles/a.css | a {}\n"), inspect(project, "styles/a.css"))
    // files outside the files pattern are not linted
    assertEquals(emptyList<Pair<String, String>>(), inspect(project, "b.js"))

    // The action gets the project and the folder itself as its only selected file, so it has to
    // find the stylesheets under that folder.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.VIRTUAL_FILE_ARRAY, arrayOf(LocalFileSystem.getInstance().findFileByNioFile(folder)!!)).build()
    ActionManager.getInstance().getAction("StylelintFixAction").actionPerformed(AnActionEvent.createFromDataContext("test", null, context))
    // The fix mode's upper-cased output replaces the document text, so a {} becomes A {}.
    assertEquals("A {}\n", psiFile(project, "styles/a.css").viewProvider.document!!.text)
    // b.js falls outside the files pattern, so the fix leaves it as it was.
    assertEquals("let b;\n", psiFile(project, "b.js").viewProvider.document!!.text)
  }

  @Test
  fun `a missing package, a failed run and an unreadable report are problems of the whole file`() {
    assumeNode()
    Files.writeString(folder.resolve("a.css"), "a {}\n")
    val project = open()

    configure(project, NodePackage(""))
    assertEquals(listOf("" to "Please specify stylelint package"), inspect(project, "a.css"))
    // before stylelint 16 any output on stderr means the run failed: its first line is shown, less "Error: "
    configure(project, fakeStylelint("fake15", "15.0.0", "Error: No configuration provided for a.css\n    at cli.js\n"))
    // The shown message also has its first letter lower-cased.
    assertEquals(listOf("" to "no configuration provided for a.css"), inspect(project, "a.css"))
    // With version 16, a stderr text that is not a JSON report is shown the same way: first line
    // only, first letter lower-cased.
    configure(project, fakeStylelint("fake16", "16.0.0", "Cannot find module 'postcss'\n"))
    assertEquals(listOf("" to "cannot find module 'postcss'"), inspect(project, "a.css"))
  }

  @Test
  fun `the result parser reads stylelint's json report`() {
    val parser = StylelintResultParser()
    val errors = parser.parse("""[{"source": "a.css", "warnings": [
      {"line": 2, "column": 3, "endLine": 2, "endColumn": 5, "rule": "block-no-empty", "severity": "warning", "text": "Unexpected empty block (block-no-empty)"},
      {"line": 1, "column": 1, "rule": "CssSyntaxError", "severity": "error", "text": "Unclosed block (CssSyntaxError)"}]},
      {"source": "b.css", "warnings": []}]""")!!
    // The rule becomes the code and the severity string a highlight severity. A warning without
    // end positions gets -1 for both, and the warnings of all sources are joined, with the empty
    // b.css adding none.
    assertEquals(listOf(listOf(2, 3, 2, 5, "block-no-empty", HighlightSeverity.WARNING, "Unexpected empty block (block-no-empty)"),
                        listOf(1, 1, -1, -1, "CssSyntaxError", HighlightSeverity.ERROR, "Unclosed block (CssSyntaxError)")),
                 errors.map { listOf(it.line, it.column, it.endLine, it.endColumn, it.code, it.severity, it.description) })
    // no report: nothing printed, or a message instead of the report
    assertNull(parser.parse("  \n"))
    assertNull(parser.parse("Error: Could not find \"stylelint-config-standard\""))
    // A report cut off mid-array is not swallowed: the Gson syntax error reaches the caller.
    assertThrows(JsonSyntaxException::class.java) { parser.parse("[{\"warnings\": [") }
  }

  @Test
  fun `the settings view shows a state and reads the same state back`() {
    val view = StylelintView(open(), true)
    view.setState(StylelintState(NodePackage("/p/node_modules/stylelint"), "/p/.stylelintrc", "**/*.{css,scss}"))
    assertNotNull(view.component)
    // The view's state is compared by equals against a new state with the same values, so the view
    // must hand back every field it was given.
    assertEquals(StylelintState(NodePackage("/p/node_modules/stylelint"), "/p/.stylelintrc", "**/*.{css,scss}"), view.state)
  }

  companion object {
    /** The stylelint package installed from npm for the tests, or null when npm could not install it. */
    val installedStylelint: Path? by lazy {
      // Any failure, such as npm not being installed, ends in null, and the npm test then skips
      // itself.
      runCatching {
        val dir = Files.createTempDirectory("p11-stylelint")
        // The temp folder lives until the JVM exits, because tests link to it from their own
        // folders.
        Runtime.getRuntime().addShutdownHook(Thread { dir.toFile().deleteRecursively() })
        // Output is discarded, with stderr merged into it, so npm cannot stall on a full pipe.
        val npm = ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--silent", "stylelint@16")
          .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        npm.waitFor(300, TimeUnit.SECONDS)
        // Success is judged by the installed package.json, not by npm's exit code; the wait ends
        // after 300 seconds either way.
        dir.resolve("node_modules/stylelint").takeIf { Files.isRegularFile(it.resolve("package.json")) }
      }.getOrNull()
    }
  }
}
