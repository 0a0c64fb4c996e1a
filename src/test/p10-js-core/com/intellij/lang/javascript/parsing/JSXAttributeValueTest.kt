/*
 * Opens a project on a temporary folder holding one TSX file and checks what JSX attribute values
 * and children turn into. The hint helper drives each registered parameter info handler by hand
 * for a caret offset and returns the text it would render. Other tests read an attribute's value
 * element and the record type built from a tag, and ask the file's XML extension whether a spread
 * attribute or a braced child supplies a required prop. Each test writes the file, hands the
 * folder to Launcher.run, then finds the PSI file through a refreshed local file system lookup.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlExtension
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * A JSX attribute's braced value parses to an attribute value holding embedded content, so the registered JSX
 * parameter info shows the type of the prop whose value holds the caret. A spread attribute and a braced child are
 * embedded content too, which the registered XML extension reads as supplying required props; a braced comment child
 * parses with no error.
 */
class JSXAttributeValueTest {
  /**
   * Runs the three steps a parameter info popup takes at the caret: find the owner, update the
   * current parameter, render the first item. The editor is null and showHint does nothing, so no
   * popup appears. The result is 'text [start, end)' from the first handler that finds an owner,
   * or null when none does.
   */
  @Suppress("UNCHECKED_CAST")
  private fun hint(file: PsiFile, caret: Int): String? {
    // Handlers are looked up under the parameterInfo extension point for the file's own language.
    val handlers = LanguageExtension<ParameterInfoHandler<PsiElement, Any>>("com.intellij.codeInsight.parameterInfo").allForLanguage(file.language)
    for (handler in handlers) {
      var items: Array<Any>? = null
      val context = object : CreateParameterInfoContext {
        override fun getEditor(): Editor? = null
        override fun getOffset() = caret
        override fun getFile() = file
        override fun getItemsToShow() = items as Array<Any>?
        override fun setItemsToShow(items1: Array<Any>?) { items = items1 }
        override fun showHint(element: PsiElement, offset: Int, handler: ParameterInfoHandler<*, *>) {}
      }
      // A handler that finds no owner at the caret is skipped and the next one is tried.
      val owner = handler.findElementForParameterInfo(context) ?: continue
      // The index starts at -2; updateParameterInfo records the handler's choice through
      // setCurrentParameter, and updateUI reads it back through getCurrentParameterIndex.
      var current = -2
      handler.updateParameterInfo(owner, object : UpdateParameterInfoContext {
        override fun getFile() = file
        override fun getOffset() = caret
        override fun getCurrentParameter() = current
        override fun setCurrentParameter(index: Int) { current = index }
      })
      var shown: String? = null
      // Only the first item is rendered; with no items, null is passed.
      handler.updateUI(items?.firstOrNull(), object : ParameterInfoUIContext {
        override fun getParameterOwner() = owner
        override fun getCurrentParameterIndex() = current
        override fun getDefaultParameterColor(): Color = Color.WHITE
        override fun setupUIComponentPresentation(text: String, highlightStartOffset: Int, highlightEndOffset: Int, isDisabled: Boolean,
                                                  strikeout: Boolean, isDisabledBeforeHighlight: Boolean, background: Color): String {
          // Records the text and its half-open highlight range; 'title: string' highlighted whole
          // gives 'title: string [0, 13)'.
          shown = "$text [$highlightStartOffset, $highlightEndOffset)"
          return text
        }
      })
      // Returns after the first handler with an owner, even when its updateUI set up no
      // presentation and shown is still null.
      return shown
    }
    return null
  }

  @Test
  fun `parameter info shows the type of the prop whose braced value holds the caret`(@TempDir folder: Path) {
    // Hello takes a required string title and an optional number size; id is not among its props.
    val text = "function Hello(props: {title: string, size?: number}) { return null; }\nconst a = <Hello title={\"x\"} size={2} id=\"b\"/>;\n"
    folder.resolve("app.tsx").writeText(text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The file was written straight to disk, so its path is looked up with a refresh before the
    // PSI file is asked for.
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!)!!
    // With the caret just inside "x" of title={"x"}, the whole 13-character 'title: string' is
    // highlighted, from 0 to 13.
    assertEquals("title: string [0, 13)", hint(file, text.indexOf("\"x\"") + 1))
    // With the caret on 2 in size={2}, the text is 'size?: number', also 13 characters, so the
    // range is again [0, 13).
    assertEquals("size?: number [0, 13)", hint(file, text.indexOf("{2}") + 1))
    // At the start of the attribute name, outside any braced value, the same text comes back with
    // range [-1, -1), so nothing is highlighted.
    assertEquals("title: string [-1, -1)", hint(file, text.indexOf("title=")))
    // Inside the quoted value of id, a name Hello's props do not declare, no hint text is
    // produced.
    assertEquals(null, hint(file, text.indexOf("\"b\"") + 1))
  }

  @Test
  fun `a quoted value is the attribute's value element, so the tag's props record types it as a string`(@TempDir folder: Path) {
    // name has a quoted value and on has none.
    folder.resolve("app.tsx").writeText("const a = <Comp name=\"x\" on/>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!)!!
    val tag = PsiTreeUtil.findChildOfType(file, XmlTag::class.java)!!
    assertEquals("x", tag.getAttribute("name")!!.valueElement!!.value)
    // The record type built from the tag types the quoted value as string and the valueless
    // attribute as boolean.
    assertEquals("{name: string; on: boolean}", TypeScriptJSXComponentUtil.createRecordTypeFromTag(tag, tag).typeText)
  }

  @Test
  fun `a spread attribute supplies any required prop, a braced child the children prop`(@TempDir folder: Path) {
    // p has only title; a is a Hello with just the spread, and b has title plus two braced
    // children, an expression and a comment.
    val text = "function Hello(props: {title: string, children: string}) { return null; }\nconst p = {title: 'a'};\n" +
               "const a = <Hello {...p}/>;\nconst b = <Hello title=\"x\">{p.title}{/* a comment */}</Hello>;\n"
    folder.resolve("app.tsx").writeText(text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!)!!
    // No error element anywhere, so the braced comment child parses without error.
    assertEquals(null, PsiTreeUtil.findChildOfType(file, PsiErrorElement::class.java))
    val extension = XmlExtension.getExtension(file)!!
    // The two Hello tags in document order: the one with the spread, then the one with children.
    val (spread, child) = PsiTreeUtil.findChildrenOfType(file, XmlTag::class.java).toList()
    // The spread is taken to supply the required title but not children.
    assertTrue(extension.isRequiredAttributeImplicitlyPresent(spread, "title"))
    assertFalse(extension.isRequiredAttributeImplicitlyPresent(spread, "children"))
    // The braced child between the tags counts as supplying children.
    assertTrue(extension.isRequiredAttributeImplicitlyPresent(child, "children"))
  }
}
