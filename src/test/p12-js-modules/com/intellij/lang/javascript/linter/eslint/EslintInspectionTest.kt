/*
 * Each test launches a project on the JUnit temp folder through open(). Two helpers drive the
 * registered extensions directly. inspect runs the Eslint local inspection over a file and turns
 * each problem into a pair of highlighted text and description. saveWithActions pushes the
 * document through ESLintActionOnSave and returns its text. Tests that need node skip when `node
 * --version` fails. The first test also needs eslint 9, installed by npm once per JVM and linked
 * into the project's node_modules. The others write small node packages with fakeLinter, whose cli
 * echoes its arguments and input, so the command line and output handling can be checked. The
 * parser and settings-page tests run without node.
 */
package com.intellij.lang.javascript.linter.eslint

import com.google.gson.JsonSyntaxException
import com.intellij.codeInspection.ExternalAnnotatorInspectionVisitor
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.linter.ExtendedLinterState
import com.intellij.lang.javascript.linter.JSLinterEditorNotifications
import com.intellij.lang.javascript.linter.eslint.standardjs.StandardJSConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBCheckBox
import host.Instances
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * The registered ESLint inspection runs the eslint package with the machine's node on a JavaScript file and
 * reports its problems, the registered action on save writes its fixes (or StandardJS's), a problem of the whole file
 * is a banner over the file's editors, and the registered settings page stores ESLint's settings.
 */
class EslintInspectionTest {
  /**
   * JUnit puts a fresh temp folder into this field before each test.
   */
  @TempDir
  lateinit var folder: Path

  private fun open(): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  /**
   * refreshAndFindFileByNioFile lets the VFS see files written just before. Either `!!` fails if
   * the file is missing or has no PSI.
   */
  private fun psiFile(project: Project, name: String): PsiFile =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(name))!!)!!

  private fun inspect(project: Project, name: String): List<Pair<String, String>> {
    // The inspection is chosen by shortName among all localInspection extensions; single fails
    // unless exactly one is named Eslint.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "Eslint" }
    val file = psiFile(project, name)
    // The last argument marks a batch run rather than on-the-fly, as does buildVisitor's second
    // argument.
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    file.accept(inspection.buildVisitor(holder, false))
    // The highlighted text is "" when a problem has no range or spans the whole file. Otherwise it
    // is the file text inside the range, for example "a" for a problem on the variable name.
    return holder.results.map { problem ->
      val range = problem.textRangeInElement
      (if (range != null && range != file.textRange) range.substring(file.text) else "") to problem.descriptionTemplate
    }
  }

  /** Saves the file's document through the registered action on save. */
  private fun saveWithActions(project: Project, name: String): String {
    val document = psiFile(project, name).viewProvider.document!!
    // single fails unless exactly one registered action on save is an ESLintActionOnSave.
    ExtensionPointName<Any>("com.intellij.actionOnSave").extensionList
      .filterIsInstance<ActionsOnSaveFileDocumentManagerListener.ActionOnSave>().single { it is ESLintActionOnSave }
      .processDocuments(project, arrayOf(document))
    // Returns the document's text after the action, which includes any fixes it wrote.
    return document.text
  }

  /** A stand-in linter package: its cli prints its arguments and the text it read as a report, or (with --fix) the text upper-cased. */
  private fun fakeLinter(dir: String, name: String, stderr: String? = null): NodePackage {
    val packageDir = Files.createDirectories(folder.resolve(dir))
    // The bin entry maps the given package name, "eslint" or "standard", to cli.js.
    Files.writeString(packageDir.resolve("package.json"), """{"name": "$name", "version": "9.0.0", "bin": {"$name": "cli.js"}}""")
    Files.writeString(packageDir.resolve("cli.js"), """
      let input = '';
      process.stdin.on('data', d => input += d).on('end', () => {
        const args = process.argv.slice(2);
        if (${stderr != null}) { process.stderr.write(${com.google.gson.Gson().toJson(stderr ?: "")}); process.exit(2); }
        else if (args.includes('--fix')) process.stdout.write(input.toUpperCase());
        else process.stdout.write(JSON.stringify([{messages: [{line: 1, column: 1, endLine: 1, endColumn: 2, ruleId: 'r',
          severity: 1, message: args.join(' ') + ' | ' + input}]}]));
      });
    """.trimIndent())
    return NodePackage(packageDir.toString())
  }

  private fun assumeNode() {
    // runCatching turns a missing node binary, where start throws, into false, so the test is
    // skipped rather than failed.
    assumeTrue(runCatching { ProcessBuilder("node", "--version").start().waitFor() == 0 }.getOrDefault(false), "node is not installed")
  }

  @Test
  fun `eslint from npm reports the broken rules of a file, and fixes it on save`() {
    assumeNode()
    // The first access runs the lazy npm install; later tests reuse its result.
    val installed = installedEslint
    assumeTrue(installed != null, "eslint could not be installed from npm")
    Files.createDirectories(folder.resolve("node_modules"))
    // A symlink rather than a copy lets every test's project share the single install.
    Files.createSymbolicLink(folder.resolve("node_modules/eslint"), installed!!)
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"eslint": "^9.0.0"}}""")
    Files.writeString(folder.resolve("eslint.config.js"), """module.exports = [{rules: {"no-unused-vars": "error", "no-var": "warn"}}];""")
    Files.writeString(folder.resolve("a.js"), "var a = 1;\n")
    val project = open()

    // the default package is the project's own eslint dependency
    val configuration = EslintConfiguration.getInstance(project)
    assertEquals(folder.resolve("node_modules/eslint").toString(), configuration.extendedState.state.eslintPackage.systemDependentPath)
    // Problems come in this order: the no-var warning over the whole statement, then
    // no-unused-vars over "a". Each description ends with its rule id in parentheses.
    assertEquals(listOf("var a = 1;" to "Unexpected var, use let or const instead. (no-var)",
                        "a" to "'a' is assigned a value but never used. (no-unused-vars)"),
                 inspect(project, "a.js"))
    // the editor's annotator runs only while ESLint is turned on; the fixes run on save only when asked for
    val annotator = ExtensionPointName<Any>("com.intellij.externalAnnotator").extensionList.filterIsInstance<EslintExternalAnnotator>().single()
    assertNull(annotator.collectInformation(psiFile(project, "a.js")))
    val eslintPackage = configuration.extendedState.state.eslintPackage
    // EslintState takes the package, rules directory, extra options and run-on-save flag, in that
    // order, as the command-line and settings tests bear out.
    configuration.extendedState = ExtendedLinterState(true, EslintState(eslintPackage, "", "", false))
    assertNotNull(annotator.collectInformation(psiFile(project, "a.js")))
    // Run on save is off, so saving leaves the text as it was.
    assertEquals("var a = 1;\n", saveWithActions(project, "a.js"))
    configuration.extendedState = ExtendedLinterState(true, EslintState(eslintPackage, "", "", true))
    // Run on save is on, so eslint's no-var fix turns var into let.
    assertEquals("let a = 1;\n", saveWithActions(project, "a.js"))
  }

  @Test
  fun `the command line lints the text through stdin, and StandardJS fixes on save when ESLint is off`() {
    assumeNode()
    Files.writeString(folder.resolve("package.json"), "{}")
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("src/a.js"), "let a;\n")
    val project = open()
    val eslint = EslintConfiguration.getInstance(project)
    // Uses fakeLinter's eslint with rules folder "rules", extra options "--max-warnings 0", and
    // run on save on.
    eslint.extendedState = ExtendedLinterState(true, EslintState(fakeLinter("fake-eslint", "eslint"), "rules", "--max-warnings 0", true))

    // run from the folder of package.json, the text through stdin under its relative path, then the rules folder and extra options
    assertEquals(listOf("l" to "--stdin --stdin-filename src/a.js --format json --rulesdir rules --max-warnings 0 | let a;\n (r)"),
                 inspect(project, "src/a.js"))

    // with ESLint turned off the run-on-save flag of ESLint's settings runs StandardJS's fixes, which print the fixed text
    eslint.extendedState = ExtendedLinterState(false, eslint.extendedState.state)
    // StandardJS has no package set yet, so saving leaves the text unchanged.
    assertEquals("let a;\n", saveWithActions(project, "src/a.js"))
    // StandardJS's own run-on-save argument is false here. Its fix still runs, and the cli's --fix
    // branch upper-cases the text.
    StandardJSConfiguration.getInstance(project).extendedState =
      ExtendedLinterState(true, EslintState(fakeLinter("fake-standard", "standard"), "", "", false))
    assertEquals("LET A;\n", saveWithActions(project, "src/a.js"))
  }

  @Test
  fun `a failed run is a banner over the file's editors until a run succeeds`() {
    assumeNode()
    Files.writeString(folder.resolve("a.js"), "let a;\n")
    val project = open()
    val eslint = EslintConfiguration.getInstance(project)
    val annotator = ExtensionPointName<Any>("com.intellij.externalAnnotator").extensionList.filterIsInstance<EslintExternalAnnotator>().single()
    // Runs the external annotator over the file through ExternalAnnotatorInspectionVisitor, then
    // returns the banner text stored for EslintInspection on that file, or null when there is
    // none.
    fun annotate(): String? {
      val file = psiFile(project, "a.js")
      file.accept(ExternalAnnotatorInspectionVisitor(ProblemsHolder(InspectionManager.getInstance(project), file, true), annotator, true))
      return JSLinterEditorNotifications.getInstance(project).getNotificationText(EslintInspection::class.java, file.virtualFile)
    }

    eslint.extendedState = ExtendedLinterState(true, EslintState(NodePackage(""), "", "", false))
    assertEquals("Please specify eslint package", annotate())
    // Only the first line of the cli's stderr, prefixed with "ESLint: ", becomes the banner; the
    // blank line and the version line are dropped.
    eslint.extendedState = ExtendedLinterState(true, EslintState(fakeLinter("broken", "eslint", "Oops! Something went wrong! :(\n\nESLint: 9.0.0\n"), "", "", false))
    assertEquals("ESLint: Oops! Something went wrong! :(", annotate())
    eslint.extendedState = ExtendedLinterState(true, EslintState(fakeLinter("fake", "eslint"), "", "", false))
    // A successful run removes the banner left by the failed one.
    assertNull(annotate())
  }

  @Test
  fun `the result parser reads eslint's json report and its fixed text`() {
    val parser = EslintResultParser()
    val report = """[{"filePath": "a.js", "messages": [
      {"ruleId": "no-var", "severity": 1, "message": "Unexpected var.", "line": 1, "column": 1, "endLine": 1, "endColumn": 11},
      {"ruleId": null, "fatal": true, "severity": 2, "message": "Parsing error: Unexpected token", "line": 2, "column": 3}],
      "output": "let a = 1;\n"}]"""
    // Each message becomes (line, column, endLine, endColumn, rule, severity, description).
    // Severity 1 gives WARNING and the fatal severity-2 message gives ERROR. A rule id is appended
    // in parentheses only when present, and a missing endLine or endColumn becomes -1.
    assertEquals(listOf(listOf(1, 1, 1, 11, "no-var", HighlightSeverity.WARNING, "Unexpected var. (no-var)"),
                        listOf(2, 3, -1, -1, null, HighlightSeverity.ERROR, "Parsing error: Unexpected token")),
                 parser.parse(report)!!.map { listOf(it.line, it.column, it.endLine, it.endColumn, it.code, it.severity, it.description) })
    // The fixed text is the report's "output" field.
    assertEquals("let a = 1;\n", parser.parseFixedText(report))
    // nothing fixed: no output; no report: a message instead of it
    assertNull(parser.parseFixedText("""[{"messages": []}]"""))
    // Text that is not JSON gives null instead of a list.
    assertNull(parser.parse("Oops! Something went wrong!"))
    // Text that starts a JSON array but is cut off throws JsonSyntaxException rather than
    // returning null.
    assertThrows(JsonSyntaxException::class.java) { parser.parse("[{\"messages\": [") }
  }

  @Test
  fun `the settings page shows ESLint's settings and stores what it holds`() {
    val project = open()
    val decl = Registry.extensionDecls("com.intellij.projectConfigurable").single { it.attributes["id"] == "settings.javascript.linters.eslint" }
    // The configurable is built from its projectConfigurable declaration, found by id, and given
    // the project and null as constructor arguments.
    val configurable = Instances.create(Registry.loadClass(decl.className!!), project, null) as EslintConfigurable
    // nothing is stored before the settings are first asked for
    assertNull(EslintConfiguration.getInstance(project).getExtendedState(false))
    EslintConfiguration.getInstance(project).extendedState =
      ExtendedLinterState(false, EslintState(NodePackage("/p/node_modules/eslint"), "/p/rules", "--quiet", false))
    val component = configurable.createComponent()!!
    // reset, called after createComponent, fills the form from the stored state set just above.
    configurable.reset()
    // Check boxes are found by their labels from JavaScriptBundle; single fails if a label is
    // missing or repeated.
    fun checkBox(key: String) = components(component).filterIsInstance<JBCheckBox>().single { it.text == JavaScriptBundle.message(key) }
    // the rules directory shows the stored one, and can be edited while its check box is on
    val rulesDir = components(component).filterIsInstance<TextFieldWithBrowseButton>().single { it.text == "/p/rules" }
    assertTrue(checkBox("eslint.configurable.rulesDir.checkbox").isSelected && rulesDir.isEnabled)
    checkBox("eslint.configurable.enabled.checkbox").isSelected = true
    // With the rules box unticked, apply stores an empty rules directory, as the expected state
    // shows.
    checkBox("eslint.configurable.rulesDir.checkbox").isSelected = false
    checkBox("eslint.configurable.runOnSave.checkbox").isSelected = true
    assertTrue(configurable.isModified)
    configurable.apply()
    // Compared as (enabled, state) pairs. apply keeps the package and extra options, clears the
    // rules folder, and sets enabled and run on save.
    assertEquals(ExtendedLinterState(true, EslintState(NodePackage("/p/node_modules/eslint"), "", "--quiet", true)).let { it.isEnabled to it.state },
                 EslintConfiguration.getInstance(project).extendedState.let { it.isEnabled to it.state })
    configurable.disposeUIResources()
    // Once the UI is disposed, the configurable no longer reports changes.
    assertFalse(configurable.isModified)
  }

  /**
   * Lists root and all its descendants depth-first, with root first.
   */
  private fun components(root: Component): List<Component> =
    listOf(root) + ((root as? Container)?.components?.flatMap { components(it) } ?: emptyList())

  companion object {
    /** The eslint package installed from npm for the tests, or null when npm could not install it. */
    val installedEslint: Path? by lazy {
      runCatching {
        val dir = Files.createTempDirectory("p12-eslint")
        // The folder is removed at JVM exit rather than after each test, because each test's
        // symlink points into it.
        Runtime.getRuntime().addShutdownHook(Thread { dir.toFile().deleteRecursively() })
        val npm = ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--silent", "eslint@9")
          .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Waits up to 300 seconds. Success is judged by whether eslint's package.json exists, not
        // by npm's exit code.
        npm.waitFor(300, TimeUnit.SECONDS)
        dir.resolve("node_modules/eslint").takeIf { Files.isRegularFile(it.resolve("package.json")) }
      }.getOrNull()
    }
  }
}
