/*
 * Runs the first template of the React wizard, a ReactCreateAppProjectGenerator, against a package
 * written into the temporary folder whose bin script only creates package.json and src/index.js.
 * It then waits for the project to get a selected run configuration and checks the copied file and
 * that configuration. The test is skipped unless node is on PATH, because the script runs under
 * node.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.execution.RunManager
import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.javascript.boilerplate.AllReactProjectWizard
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The React entry's generator runs create-react-app (here a local stand-in package) under node into the project. */
class ReactCreateAppProjectGeneratorTest {
  @Test
  fun `the generated application is copied into the project, which gets an npm start configuration`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    // assumeTrue skips the test rather than failing it.
    assumeTrue(node != null, "no node on PATH")
    // create-react-app's bin writes <name>/package.json and <name>/src/index.js under its working directory
    val tool = Files.createDirectories(dir.resolve("tools/create-react-app"))
    // The bin field names index.js as the create-react-app command.
    Files.writeString(tool.resolve("package.json"), """{"name": "create-react-app", "version": "5.0.1", "bin": {"create-react-app": "index.js"}}""")
    // The script takes the app name from argv[2] and creates that folder under its working
    // directory. The start script it writes is what the npm start configuration below runs.
    Files.writeString(tool.resolve("index.js"), """
      const fs = require('fs'), path = require('path');
      const app = path.join(process.cwd(), process.argv[2]);
      fs.mkdirSync(path.join(app, 'src'), {recursive: true});
      fs.writeFileSync(path.join(app, 'package.json'), JSON.stringify({name: process.argv[2], scripts: {start: 'react-scripts start'}}));
      fs.writeFileSync(path.join(app, 'src', 'index.js'), 'export {};\n');
      console.log('Happy hacking!');
    """.trimIndent())
    // The project folder starts empty, and the generator fills it.
    val projectDir = Files.createDirectories(dir.resolve("myapp"))
    val project = Launcher.run(arrayOf(projectDir.toString())) {}.project!!

    val wizard = ExtensionPointName<GeneratorNewProjectWizard>("com.intellij.newProjectWizard.generator").extensionList
      .filterIsInstance<AllReactProjectWizard>().single()
    assertEquals("React", wizard.name)
    // The cast fails the test unless the first template is the create-react-app generator.
    val generator = (wizard as MultiWebTemplateNewProjectWizard).templates.first() as ReactCreateAppProjectGenerator
    val baseDir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(projectDir)!!
    // The settings pair the node interpreter with the tool folder as the package to run, and the
    // target is the project's first module.
    generator.generateProject(project, baseDir, NpmPackageProjectGenerator.Settings(NodeJsInterpreterRef.create(node!!), NodePackage(tool.toString())),
                              ModuleManager.getInstance(project).modules.first())

    // Generation goes on after generateProject returns, so the test polls every 100 ms, for up to
    // 60 000 ms, until a configuration is selected. If none appears, the !! below fails.
    val deadline = System.currentTimeMillis() + 60_000
    while (RunManager.getInstance(project).selectedConfiguration == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
    // The file lies at the project root, not in a myapp subfolder, so the generated app was copied
    // up into the project.
    assertEquals("export {};\n", Files.readString(projectDir.resolve("src/index.js")))
    val configuration = RunManager.getInstance(project).selectedConfiguration!!.configuration as NpmRunConfiguration
    assertEquals("npm start", configuration.name)
    assertEquals(listOf("start"), configuration.runSettings.scriptNames)
    // toRealPath on both sides resolves links in the temporary path, so the same file compares
    // equal.
    assertEquals(projectDir.resolve("package.json").toRealPath(), Path.of(configuration.runSettings.packageJsonSystemDependentPath).toRealPath())
    // By the time the configuration exists, the project no longer counts as generating.
    assertFalse(NpmPackageProjectGenerator.isGenerating(project))
  }
}
