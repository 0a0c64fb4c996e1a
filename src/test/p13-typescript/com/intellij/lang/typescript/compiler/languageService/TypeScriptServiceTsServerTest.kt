package com.intellij.lang.typescript.compiler.languageService

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptServiceTsServerTest {
  @Test
  fun `a ts file gets the registered TypeScript service through the language service provider`(@TempDir folder: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // the project's own typescript dependency, which the service runs
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"typescript": "5.0"}}""")
    Files.createDirectories(folder.resolve("node_modules"))
    Files.createSymbolicLink(folder.resolve("node_modules/typescript"), tsserver!!.parent.parent)
    Files.writeString(folder.resolve("tsconfig.json"), """{"compilerOptions": {"strict": true}}""")
    val path = Files.writeString(folder.resolve("a.ts"), "const count: number = \"one\";\n").toString()
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    TypeScriptCompilerSettings.getSettings(project).nodeInterpreterRefName = node!!.referenceName
    val file = LocalFileSystem.getInstance().findFileByPath(path)!!

    val service = TypeScriptService.getForFile(project, file)
    assertInstanceOf(TypeScriptServerServiceImpl::class.java, service)
    (service as TypeScriptServerServiceImpl).dispose()
  }
}
