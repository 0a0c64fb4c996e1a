/*
 * Builds a Yarn PnP workspace with a real yarn install and checks that the monorepo contributor
 * maps workspace package names to their folders. The test needs node on PATH, installs the yarn
 * CLI with npm into a separate temporary folder, writes the workspace and runs yarn install, and
 * assumptions skip the test whenever one of these steps fails. It then sets the project's Node
 * interpreter to that node, registers the generated .pnp.cjs with the PnP manager and polls until
 * its workspace list is loaded before asking for references.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * In a Yarn PnP workspace made by a real yarn install, the registered contributor resolves a workspace package whose
 * folder name differs from its name into that folder; one whose folder ends with its name is left to plain resolution.
 */
class MonorepoPackageReferenceContributorTest {
  private fun run(dir: Path, vararg command: String): Boolean {
    // The command runs in the given folder, with output and errors merged into install.log there;
    // a command that cannot be started returns false instead of throwing.
    val process = try {
      ProcessBuilder(*command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      return false
    }
    // Waits up to 180 seconds; a timeout or a non-zero exit code returns false.
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0
  }

  private fun write(folder: Path, path: String, text: String) {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  @Test
  fun `a workspace package resolves into its differently named folder`(@TempDir dir: Path, @TempDir tools: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    // On Windows, npm is started through npm.cmd.
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    // The yarn CLI goes into tools, so dir holds only the workspace.
    assumeTrue(run(tools, npm, "install", "@yarnpkg/cli-dist@4", "--no-audit", "--no-fund"), "yarn could not be installed (offline?)")
    // The root pins yarn through packageManager and depends on both workspaces with workspace:*,
    // so the install links them.
    write(dir, "package.json", """{"name": "root", "private": true, "packageManager": "yarn@4.5.0", "workspaces": ["packages/*"],
      "dependencies": {"@app/util": "workspace:*", "plain": "workspace:*"}}""")
    // The folder util-lib differs from the package name @app/util, while plain's folder is named
    // plain.
    write(dir, "packages/util-lib/package.json", """{"name": "@app/util", "version": "1.0.0"}""")
    write(dir, "packages/util-lib/index.js", "export default 1;\n")
    write(dir, "packages/plain/package.json", """{"name": "plain", "version": "1.0.0"}""")
    write(dir, "src/main.js", "import util from \"@app/util/index\";\nimport plain from \"plain\";\n")
    write(dir, "yarn.lock", "")
    // yarn.js runs under the node found on PATH.
    assumeTrue(run(dir, node!!.interpreterSystemDependentPath, tools.resolve("node_modules/@yarnpkg/cli-dist/bin/yarn.js").toString(), "install"), "yarn install failed (offline?)")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(node))
    val manager = YarnPnpManager.getInstance(project)
    // .pnp.cjs was created outside the IDE by yarn install, so it is looked up with a refresh.
    manager.addPnpJsFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir.resolve(".pnp.cjs"))!!)
    val deadline = System.currentTimeMillis() + 60_000
    // single requires exactly one PnP file. The loop sleeps 100 ms at a time for up to 60 seconds,
    // then carries on even if the list is still null.
    while (manager.getPnpFiles().single().workspaceList == null && System.currentTimeMillis() < deadline) Thread.sleep(100)

    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir.resolve("src/main.js"))!!)!!
    val contributor = JSModuleReferenceContributor.EP_NAME.extensionList.filterIsInstance<MonorepoPackageReferenceContributor>().single()
    // Each host is the leaf at the specifier's first character, and offset 1 starts just past the
    // quote.
    fun targets(specifier: String) = contributor.getAllReferences(specifier, file.findElementAt(file.text.indexOf(specifier))!!, 1, null)
      .map { reference -> (reference as PsiPolyVariantReference).multiResolve(false).mapNotNull { (it.element as? PsiFileSystemItem)?.name } }
    // Only the last two targets are compared: the util-lib folder and the index.js inside it.
    assertEquals(listOf("util-lib", "index.js"), targets("@app/util/index").flatten().takeLast(2))
    // plain's folder ends with its name, so the contributor makes no references for it.
    assertEquals(emptyList<List<String>>(), targets("plain"))
  }
}
