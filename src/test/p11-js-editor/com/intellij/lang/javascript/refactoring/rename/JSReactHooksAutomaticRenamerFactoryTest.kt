package com.intellij.lang.javascript.refactoring.rename

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSReactHooksAutomaticRenamerFactoryTest {
  /**
   * Renames the first variable of the text in place to newName, as an in-place renamer does (its name and references one template
   * variable), with the registered factories adding theirs; returns the text after the template.
   */
  private fun renameInPlace(folder: Path, text: String, newName: String): String {
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(Files.createTempDirectory(folder, "p").resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(vFile.parent.path)) {}.project!!
    val file = PsiManager.getInstance(project).findFile(vFile)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(vFile)!!, project, vFile, false)
    val variable = PsiTreeUtil.findChildOfType(file, JSVariable::class.java)!!
    val builder = TemplateBuilderImpl(file)
    val identifier = variable.nameIdentifier!!
    builder.replaceElement(identifier, TextRange(0, identifier.textLength), "NAME", ConstantNode(newName), true)
    for (reference in ReferencesSearch.search(variable, LocalSearchScope(file)).findAll()) {
      builder.replaceElement(reference.element, reference.rangeInElement, "NAME_REF", "NAME", false)
    }
    for (factory in ExtensionPointName<JSInlineAutomaticRenamerFactory>("JavaScript.inlineAutomaticRenamerFactory").extensionList) {
      factory.addTemplateVariables(builder, variable as PsiNamedElement, variable.name!!, "NAME")
    }
    builder.run(editor, true)
    return editor.document.text
  }

  // Renaming the state of a useState pair renames its setter and the setter's calls.
  @Test
  fun `renaming a useState state renames its setter`(@TempDir folder: Path) {
    val text = "const [count, setCount] = React.useState(0);\nsetCount(count + 1);\n"
    assertEquals("const [total, setTotal] = React.useState(0);\nsetTotal(total + 1);\n", renameInPlace(folder, text, "total"))
  }

  // The setter stays where it is not named after the state, or the pair comes from another call or another object's useState.
  @Test
  fun `other pairs keep their second name`(@TempDir folder: Path) {
    assertEquals("const [total, update] = useState(0);\n", renameInPlace(folder, "const [count, update] = useState(0);\n", "total"))
    assertEquals("const [total, setCount] = useRef(0);\n", renameInPlace(folder, "const [count, setCount] = useRef(0);\n", "total"))
    assertEquals("const [total, setCount] = store.useState(0);\n", renameInPlace(folder, "const [count, setCount] = store.useState(0);\n", "total"))
  }
}
