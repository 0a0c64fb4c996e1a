/*
 * Covers the module-name references in jest calls: resolving them to files, renaming a module
 * through the rename dialog, and narrowing find usages. Each test writes small JS files into a
 * temp folder and opens it as a project. The last test also registers a counting reference
 * contributor for its duration.
 */
package com.intellij.javascript.jest

import com.intellij.find.FindManager
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.impl.FindManagerImpl
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.util.ProcessingContext
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox

/**
 * The module names in jest.mock() and its kin refer to their modules, as the registered contributor gives them; find
 * usages of a module asks for references only where its name stands as a word.
 */
class JestReferenceContributorTest {
  @Test
  fun `a module name mocked by jest refers to its file, one passed to another object does not`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("math.js"), "exports.add = (a, b) => a + b;\n")
    Files.writeString(dir.resolve("math.test.js"), """
      jest.mock('./math');
      const actual = jest.requireActual('./math');
      other.mock('./math');
      """.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("math.test.js"))!!)!!
    // For each string literal, in file order, this collects the names of the files its provider
    // references resolve to; a literal with no such reference gives an empty list.
    val targets = PsiTreeUtil.findChildrenOfType(file, JSLiteralExpression::class.java).map { literal ->
      ReferenceProvidersRegistry.getReferencesFromProviders(literal).mapNotNull { (it.resolve() as? PsiFile)?.name }
    }
    // jest.mock and jest.requireActual both resolve './math' to math.js without the .js written
    // out; other.mock, called on an object other than jest, gets nothing.
    assertEquals(listOf(listOf("math.js"), listOf("math.js"), emptyList()), targets)
  }

  @Test
  fun `the rename dialog on a module renames the names jest mocks it by`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("cart.js"), "exports.total = 1;\n")
    Files.writeString(dir.resolve("cart.test.js"), "jest.mock('./cart');\nconst cart = jest.requireActual('./cart');\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!)!!
    // An anonymous subclass exposes the protected doOKAction so the test can confirm the rename;
    // before that, the content panel is taken as the name combo box and its editor gets the new
    // file name.
    val dialog = object : RenameDialog(project, psi("cart.js"), null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "basket.js"
    dialog.ok()
    // Both module names change from ./cart to ./basket and still leave out the .js extension,
    // while the variable name cart is untouched.
    assertEquals("jest.mock('./basket');\nconst cart = jest.requireActual('./basket');\n", psi("cart.test.js").text)
  }

  @Test
  fun `find usages of a module asks for the references only where its name is a word`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("meter.js"), "exports.read = () => 1;\n")
    // './meter' names the module, and './gauge' does not contain its name at all.
    Files.writeString(dir.resolve("meter.test.js"), "jest.mock('./meter');\njest.mock('./gauge');\n")
    // '/parameter' contains meter only inside a longer word, so no provider may be asked about it.
    Files.writeString(dir.resolve("api.js"), "fetch('/parameter');\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val asked = ArrayList<String>()
    val counter = object : PsiReferenceContributor() {
      override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression::class.java), object : PsiReferenceProvider() {
          // Returns no references and records the text of each literal it is asked about, so asked
          // lists every literal the search looked at.
          override fun getReferencesByElement(element: PsiElement, context: ProcessingContext) = PsiReference.EMPTY_ARRAY.also { asked.add(element.text) }
        })
      }
    }
    Registry.registerExtension("com.intellij.psi.referenceContributor", counter)
    try {
      val meter = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("meter.js"))!!)!!
      val handler = (FindManager.getInstance(project) as FindManagerImpl).findUsagesManager
        .getFindUsagesHandler(meter, FindUsagesHandlerFactory.OperationMode.USAGES_WITH_DEFAULT_OPTIONS)!!
      // Only the mock of ./meter is a reference to meter.js.
      assertEquals(listOf("'./meter'"), handler.findReferencesToHighlight(meter, GlobalSearchScope.allScope(project)).map { it.element.text })
      // The counter was asked about './meter' alone, so neither './gauge' nor '/parameter' reached
      // a provider.
      assertEquals(listOf("'./meter'"), asked)
    }
    finally {
      // Unregistering in finally keeps the counting contributor from outliving this test even when
      // an assertion fails.
      Registry.unregisterExtension("com.intellij.psi.referenceContributor", counter)
    }
  }
}
