/*
 * Checks the composer package line that the PHP chat context provider builds: the order of names,
 * the cap of thirty, and the language check on the chat's file. collectParts lays out a Composer
 * project in the folder, opens the project, and passes a PSI file for src/index.php in the chat
 * creation context. psiFile builds that file through a view provider, so a language can be forced
 * on it whatever its extension.
 */
package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import com.jetbrains.php.lang.PhpLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PhpTechnologiesChatContextProviderTest {
  /** A Composer project with the given installed packages (name to version) and a source file in it. */
  private fun collectParts(folder: Path, packages: List<Pair<String, String>>, sourceLanguage: Language): List<String> {
    // composer.json holds only an empty object, so every package name and version in the results
    // comes from installed.json.
    Files.writeString(folder.resolve("composer.json"), "{}")
    Files.createDirectories(folder.resolve("vendor/composer"))
    Files.writeString(folder.resolve("vendor/composer/installed.json"),
                      packages.joinToString(",", "{\"packages\": [", "]}") { (name, version) -> "{\"name\": \"$name\", \"version\": \"$version\"}" })
    Files.createDirectories(folder.resolve("src"))
    val source = Files.writeString(folder.resolve("src/index.php"), "<?php echo 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<PhpTechnologiesChatContextProvider>().single()
    // All files are written before the project opens, so the project sees them.
    return runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT, psiFile(project, source, sourceLanguage))) }
  }

  private fun psiFile(project: Project, path: Path, language: Language): PsiFile =
    SingleRootFileViewProvider(PsiManager.getInstance(project), LocalFileSystem.getInstance().findFileByNioFile(path)!!, true, language).getPsi(language)!!

  @Test
  fun `popular packages come first, the rest in name order`(@TempDir folder: Path) {
    // monolog/monolog and psr/log are expected first, in that order, then acme/tool before
    // zeta/lib by name. Versions keep their text, including the v prefix.
    val packages = listOf("zeta/lib" to "1.0.0", "monolog/monolog" to "3.5.0", "acme/tool" to "v2.0.0", "psr/log" to "3.0.0")
    assertEquals(listOf("the following composer packages: monolog/monolog:3.5.0,psr/log:3.0.0,acme/tool:v2.0.0,zeta/lib:1.0.0"),
                 collectParts(folder, packages, PhpLanguage.INSTANCE))
  }

  @Test
  fun `at most thirty packages are named and the other ones are cut first`(@TempDir folder: Path) {
    // There are 35 packages, numbered 10 to 44, so with two digits their names sort in list order.
    val others = (10..44).map { "vendor/package$it" to "1.0.$it" }
    val line = collectParts(folder, others + ("twig/twig" to "3.8.0"), PhpLanguage.INSTANCE).single()
    // With 36 packages and a limit of 30, twig/twig comes first and the 29 lowest-named others
    // fill the rest, so 6 are dropped.
    assertEquals(listOf("twig/twig:3.8.0") + others.take(29).map { "${it.first}:${it.second}" },
                 line.removePrefix("the following composer packages: ").split(","))
  }

  @Test
  fun `a chat from a file in no PHP language gets no line`(@TempDir folder: Path) {
    // The same project, with the source file typed as plain text, yields an empty list.
    assertEquals(emptyList<String>(), collectParts(folder, listOf("psr/log" to "3.0.0"), PlainTextLanguage.INSTANCE))
  }
}
