/*
 * Each test writes a small TSX or JSX file into the temporary folder, opens it in a project and
 * resolves its XmlTag elements. Resolution goes either through JSXImplementation.getComponent or
 * through the tag's first reference. The results are keyed by tag name or kept in file order and
 * compared with the expected declarations. The last test also renames through RenameDialog and
 * reads the importing file back.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.rename.RenameDialog
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JComboBox
import kotlin.io.path.writeText

/**
 * A JSX component tag resolves, through the registered JSX implementation, to the component it names (an overloaded
 * one to the overload whose props its attributes fit), an imported one to what its module exports, which a rename renames
 * it with.
 */
class ReactJSXImplementationTest {
  /**
   * Maps each tag's name to the names of the elements getComponent returns. An element that is not
   * a JSFunction maps to null, and tags with the same name keep only the last one.
   */
  private fun components(folder: Path, text: String): Map<String, List<String?>> {
    folder.resolve("app.tsx").writeText(text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    return PsiTreeUtil.findChildrenOfType(file, XmlTag::class.java).associate { tag ->
      tag.name to JSXImplementation.getComponent(tag).elements.map { (it as? JSFunction)?.name }
    }
  }

  @Test
  fun `a component tag resolves to its function and an unknown one to nothing`(@TempDir folder: Path) {
    val found = components(folder, "function Hello(props) { return null; }\nconst a = <Hello name=\"x\"/>;\nconst b = <Missing/>;\n")
    assertEquals(listOf("Hello"), found["Hello"])
    // An unresolved tag gives an empty list rather than a missing key.
    assertEquals(emptyList<String?>(), found["Missing"])
  }

  @Test
  fun `a member tag resolves through its qualifier to the member, an unknown member to nothing`(@TempDir folder: Path) {
    folder.resolve("app.tsx").writeText("const Ui = {Button: 1, Card: 2};\nconst a = <Ui.Button/>;\nconst b = <Ui.Missing/>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val found = PsiTreeUtil.findChildrenOfType(file, XmlTag::class.java).associate { tag ->
      tag.name to (tag.references.first() as PsiPolyVariantReference).multiResolve(false).map { it.element?.text }
    }
    assertEquals(listOf("Button: 1"), found["Ui.Button"])
    assertEquals(emptyList<String?>(), found["Ui.Missing"])
  }

  @Test
  fun `an overloaded component tag resolves to the overload whose props its attributes fit`(@TempDir folder: Path) {
    // Two overload signatures followed by the implementation; the tags pass b and a, in that
    // order.
    folder.resolve("app.tsx").writeText("function Comp(p: {a: string}): any;\nfunction Comp(p: {b: number}): any;\n" +
                                         "function Comp(p: any) { return null; }\nconst x = <Comp b={1}/>;\nconst y = <Comp a=\"s\"/>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // resolve() picks one target. b={1} lands on the {b: number} signature and a="s" on {a:
    // string}; neither lands on the implementation.
    val found = PsiTreeUtil.findChildrenOfType(file, XmlTag::class.java).map { tag -> tag.references.first().resolve()?.text }
    assertEquals(listOf("function Comp(p: {b: number}): any;", "function Comp(p: {a: string}): any;"), found)
  }

  @Test
  fun `an imported component tag resolves to the class its module exports and is renamed with it`(@TempDir folder: Path) {
    folder.resolve("lamp.js").writeText("export class Lamp {}\n")
    folder.resolve("app.jsx").writeText("import {Lamp} from './lamp';\nconst el = <Lamp></Lamp>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Finds the PSI of a file in the folder by its name.
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(name).toString())!!)!!
    val lamp = PsiTreeUtil.findChildOfType(psi("lamp.js"), JSClass::class.java)!!
    // The tag in app.jsx resolves across the import to the very class declared in lamp.js.
    assertEquals(lamp, PsiTreeUtil.findChildOfType(psi("app.jsx"), XmlTag::class.java)!!.references.first().resolve())

    // the rename dialog's OK with the new name typed
    val dialog = object : RenameDialog(project, lamp, null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "Torch"
    // Confirming renames the class and, through its references, the import and both tag names.
    dialog.ok()
    assertEquals("import {Torch} from './lamp';\nconst el = <Torch></Torch>;\n", psi("app.jsx").text)
  }
}
