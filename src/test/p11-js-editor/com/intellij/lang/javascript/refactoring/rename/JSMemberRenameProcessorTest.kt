package com.intellij.lang.javascript.refactoring.rename

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox

class JSMemberRenameProcessorTest {
  /** A file of the text in a new folder opened as a project. */
  private fun open(folder: Path, text: String, name: String = "a.js"): PsiFile {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(Files.createTempDirectory(folder, "p").resolve(name), text))!!
    val project = Launcher.run(arrayOf(file.parent.path)) {}.project!!
    return PsiManager.getInstance(project).findFile(file)!!
  }

  private fun member(file: PsiFile, className: String, name: String, index: Int = 0): PsiElement {
    val jsClass = PsiTreeUtil.findChildrenOfType(file, JSClass::class.java).single { it.name == className }
    return jsClass.members.filter { (it as PsiNamedElement).name == name }[index]
  }

  /** The renames the processor the host picks for the element adds to renaming it to newName, as "Class.oldName -> newName". */
  private fun renames(element: PsiElement, newName: String): Set<String> {
    val processor = RenamePsiElementProcessor.forElement(element)
    assertTrue(processor is JSMemberRenameProcessor)
    val allRenames = LinkedHashMap<PsiElement, String>()
    processor.prepareRenaming(element, newName, allRenames, LocalSearchScope(element.containingFile))
    return allRenames.map { (e, name) -> "${PsiTreeUtil.getParentOfType(e, JSClass::class.java)!!.name}.${(e as PsiNamedElement).name} -> $name" }.toSet()
  }

  // Renaming a method renames its overriders down the class hierarchy; renaming an accessor takes the other accessor
  // and the backing field along, with their overriders.
  @Test
  fun `renaming a member renames its overriders and its accessor pair`(@TempDir folder: Path) {
    val file = open(folder, """
      class A {
        run() {}
        get size() { return this._size; }
        set size(v) { this._size = v; }
        _size = 0;
      }
      class B extends A {
        run() {}
        set size(v) {}
      }
      class C extends B {
        run() {}
      }
      class D {
        run() {}
      }
    """.trimIndent())
    assertEquals(setOf("B.run -> go", "C.run -> go"), renames(member(file, "A", "run"), "go"))
    assertEquals(setOf("A.size -> length", "A._size -> _length", "B.size -> length"), renames(member(file, "A", "size"), "length"))
    // The base of B.run is A.run; with no dialog to ask, the substitution is cancelled. A.run has no base and is renamed itself.
    val processor = RenamePsiElementProcessor.forElement(member(file, "B", "run"))
    assertNull(processor.substituteElementToRename(member(file, "B", "run"), null))
    assertSame(member(file, "A", "run"), processor.substituteElementToRename(member(file, "A", "run"), null))
  }

  // Static members, private TypeScript members and constructors override nothing: their renames stay in their class; a function
  // outside a class is no member and another processor takes it.
  @Test
  fun `members that cannot be overridden are renamed alone`(@TempDir folder: Path) {
    val file = open(folder, """
      class A {
        static make() {}
        private secret() {}
        constructor() {}
      }
      class B extends A {
        static make() {}
        private secret() {}
        constructor() { super(); }
      }
      function make() {}
    """.trimIndent(), "a.ts")
    assertEquals(emptySet<String>(), renames(member(file, "A", "secret"), "hidden"))
    assertEquals(emptySet<String>(), renames(member(file, "A", "constructor"), "constructor"))
    val staticMake = member(file, "A", "make")
    assertFalse(RenamePsiElementProcessor.forElement(staticMake) is JSMemberRenameProcessor)
    assertFalse(RenamePsiElementProcessor.forElement(PsiTreeUtil.getChildOfType(file, JSFunction::class.java)!!) is JSMemberRenameProcessor)
  }

  // The rename dialog asks the member's processor what to rename along: the overrider and the setter.
  @Test
  fun `the rename dialog renames the overriders and the accessor pair along`(@TempDir folder: Path) {
    val file = open(folder, "class A { run() {} get size() { return 1; } set size(v) {} }\nclass B extends A { run() {} }\nnew B().run();\n")
    for ((element, newName) in listOf(member(file, "A", "run") to "go", member(file, "A", "size") to "length")) {
      val dialog = object : RenameDialog(file.project, element, null, null) { fun ok() = doOKAction() }
      (dialog.contentPanel as JComboBox<*>).editor.item = newName
      dialog.ok()
    }
    assertEquals("class A { go() {} get length() { return 1; } set length(v) {} }\nclass B extends A { go() {} }\nnew B().go();\n", file.text)
  }

  // super in a member stands for the classes its class extends (also through a class that only inherits the
  // method), so the dialog renames the super calls with the method and its overriders.
  @Test
  fun `the rename dialog renames the super calls of the method`(@TempDir folder: Path) {
    val text = "class A { run() { return 1; } }\nclass B extends A { run() { return super.run(); } }\nclass C extends A {}\n" +
               "class D extends C { run() { return super.run() + 1; } }\n"
    val file = open(folder, text, "a.ts")
    val dialog = object : RenameDialog(file.project, member(file, "A", "run"), null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "go"
    dialog.ok()
    assertEquals(text.replace("run", "go"), file.text)
  }

  // A class extends what its extends reference brings in, also through an import alias or a default import, so the
  // dialog renames its overriders and super calls in the modules that import the class under another name.
  @Test
  fun `the rename dialog renames overriders and super calls through an import alias and a default import`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lamp.js"), "export class Lamp { shine() { return 'on'; } }\nexport default Lamp;\n")
    Files.writeString(folder.resolve("desk.js"), "import {Lamp as L} from './lamp.js';\nclass DeskLamp extends L { shine() { return super.shine(); } }\n")
    Files.writeString(folder.resolve("wall.js"), "import Light from './lamp.js';\nclass WallLamp extends Light { shine() { return super.shine(); } }\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    val dialog = object : RenameDialog(project, member(psi("lamp.js"), "Lamp", "shine"), null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "glow"
    dialog.ok()
    assertEquals("import {Lamp as L} from './lamp.js';\nclass DeskLamp extends L { glow() { return super.glow(); } }\n", psi("desk.js").text)
    assertEquals("import Light from './lamp.js';\nclass WallLamp extends Light { glow() { return super.glow(); } }\n", psi("wall.js").text)
  }
}
