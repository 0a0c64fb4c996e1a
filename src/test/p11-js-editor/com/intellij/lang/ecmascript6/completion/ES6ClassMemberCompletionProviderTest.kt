/*
 * Checks that the JavaScript completion contributor from the completion extension point offers the
 * base class's public method and not its private one. It runs at the end of a partly typed member
 * name inside a TypeScript subclass body. The test writes the source into a temporary folder,
 * takes the project from Launcher.run for that folder, and calls the contributor directly with a
 * result set that records each lookup string.
 */
package com.intellij.lang.ecmascript6.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.completion.JSCompletionContributor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ES6ClassMemberCompletionProviderTest {
  // In a class body of a .ts file, the registered JavaScript completion offers the superclass's method to override,
  // not its private one.
  @Test
  fun `a derived class body offers the base class method`(@TempDir folder: Path) {
    val text = "class Base {\n  private fix(): void {}\n  find(): number { return 1; }\n}\nclass Derived extends Base {\n  fi\n}\n"
    val path = Files.writeString(folder.resolve("a.ts"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // The offset sits just after the typed "fi", so the element before it is that identifier;
    // "find" and "fix" both start with "fi", which is what makes leaving out "fix" a real check.
    val offset = text.indexOf("fi\n") + 2
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<JSCompletionContributor>().single()
    val lookups = ArrayList<String>()
    contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                       CompletionResultSet("") { lookups.add(it.lookupString) })
    // The collected lookup strings are passed as the assertion message, so a failure shows
    // everything the contributor offered.
    assertTrue("find" in lookups, lookups.toString())
    assertFalse("fix" in lookups, lookups.toString())
  }
}
