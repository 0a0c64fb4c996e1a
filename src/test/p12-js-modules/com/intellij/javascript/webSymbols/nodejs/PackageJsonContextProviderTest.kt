/*
 * Builds a folder tree on disk and asks the proximity providers registered on the web symbols
 * extension point how near each dependency is to app/src. The root package.json names react and
 * vue, and app's package.json names vue again as a dev dependency. app/node_modules holds a vue
 * folder and an eslint file in .bin, so one name is declared at more than one depth. Each provider
 * is asked about its own source kind, and a kind it does not serve is checked to give nothing.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.webSymbols.context.WebSymbolsContextSourceProximityProvider
import com.intellij.webSymbols.context.WebSymbolsContextSourceProximityProvider.SourceKind
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PackageJsonContextProviderTest {

  @Test
  fun `dependencies of the package json files above a folder are near it, the nearest declaration winning`(@TempDir root: Path) {
    Files.writeString(root.resolve("package.json"), """{"dependencies": {"react": "^18.0.0", "vue": "^2.0.0"}}""")
    val app = Files.createDirectories(root.resolve("app"))
    Files.writeString(app.resolve("package.json"), """{"devDependencies": {"vue": "^3.0.0"}}""")
    Files.createDirectories(app.resolve("node_modules/vue"))
    Files.createDirectories(app.resolve("node_modules/.bin"))
    // Its content is empty; the tool provider's result below comes from the file being present in
    // .bin.
    Files.writeString(app.resolve("node_modules/.bin/eslint"), "")
    val src = Files.createDirectories(app.resolve("src"))
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val dir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(src)!!
    val providers = ExtensionPointName<WebSymbolsContextSourceProximityProvider>("com.intellij.webSymbols.contextSourceProximityProvider")
      .extensionList
    // Each filterIsInstance plus single requires exactly one registered provider of that class.
    val packages = providers.filterIsInstance<PackageJsonContextProvider>().single()
    val tools = providers.filterIsInstance<NodeJsProjectToolContextProvider>().single()

    // vue: app's devDependencies (one folder up, section 1) beat app's node_modules (1.1) and the root's dependencies (2.0)
    assertEquals(mapOf("vue" to 1.01, "react" to 2.0),
                 packages.calculateProximity(project, dir, setOf("vue", "react", "lit"), SourceKind.PackageManagerDependency).dependency2proximity)
    // The package json provider gives nothing for tool executables, even though eslint sits in
    // node_modules/.bin.
    assertEquals(emptyMap<String, Double>(),
                 packages.calculateProximity(project, dir, setOf("eslint"), SourceKind.ProjectToolExecutable).dependency2proximity)
    // vue is left out although node_modules has a vue folder; eslint, found in .bin one folder
    // above src, gets 1.0.
    assertEquals(mapOf("eslint" to 1.0),
                 tools.calculateProximity(project, dir, setOf("eslint", "vue"), SourceKind.ProjectToolExecutable).dependency2proximity)
    // JavaScript libraries mapped to the project are nearest of all, and only as IDE libraries
    val libraries = providers.single { it.javaClass.simpleName == "JSWebSymbolIdeLibraryProvider" }
    JSLibraryManager.getInstance(project).libraryMappings.associateWithProject("jquery")
    assertEquals(mapOf("jquery" to Double.MAX_VALUE),
                 libraries.calculateProximity(project, dir, setOf("jquery", "vue"), SourceKind.IdeLibrary).dependency2proximity)
    // The same mapped library is not reported when asked for as a package manager dependency.
    assertEquals(emptyMap<String, Double>(),
                 libraries.calculateProximity(project, dir, setOf("jquery"), SourceKind.PackageManagerDependency).dependency2proximity)
  }
}
