/*
 * Runs the registered JSSemanticHighlightingAnnotator over every element of a parsed file and
 * checks the text attribute key it records at the start offset of each name, for JavaScript and
 * for TypeScript. The colours helper opens the project and walks the PSI tree with a recording
 * AnnotationHolder. It returns a map from start offset to key, together with the file's
 * JSHighlighter, which the TypeScript checks need to resolve descriptor keys.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSSemanticHighlightingAnnotatorTest {
  /**
   * If two annotations start at the same offset, the later one replaces the earlier one in the
   * map.
   */
  private fun colours(folder: Path, name: String, text: String): Pair<Map<Int, TextAttributesKey?>, JSHighlighter> {
    val path = Files.writeString(folder.resolve(name), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // Taken from the annotator extension point; single throws unless exactly one
    // JSSemanticHighlightingAnnotator is registered.
    val annotator = ExtensionPointName<Annotator>("com.intellij.annotator").extensionList.single { it is JSSemanticHighlightingAnnotator }

    val colours = mutableMapOf<Int, TextAttributesKey?>()
    // Records only the range and the text attributes: messages and fixes are dropped, and
    // newAnnotation takes the silent path.
    val holder = object : AnnotationHolder {
      override fun newAnnotation(severity: HighlightSeverity, message: String) = newSilentAnnotation(severity)
      override fun newSilentAnnotation(severity: HighlightSeverity): AnnotationBuilder = object : AnnotationBuilder {
        var range: TextRange? = null
        var attributes: TextAttributesKey? = null
        override fun range(range: TextRange) = apply { this.range = range }
        override fun textAttributes(attributes: TextAttributesKey) = apply { this.attributes = attributes }
        override fun withFix(fix: IntentionAction) = this
        // Keyed by start offset alone, so the range's end is never checked; a missing range makes
        // !! throw.
        override fun create() { colours[range!!.startOffset] = attributes }
      }
      override fun isBatchMode() = false
    }
    // Pre-order walk: the element is annotated before its children, which are reached one by one
    // through nextSibling.
    fun walk(element: PsiElement) {
      annotator.annotate(element, holder)
      var child = element.firstChild
      while (child != null) { walk(child); child = child.nextSibling }
    }
    walk(file)
    // The cast assumes that the highlighter for the file's language is a JSHighlighter.
    return colours to SyntaxHighlighterFactory.getSyntaxHighlighter(file.language, project, file.virtualFile) as JSHighlighter
  }

  // The registered annotator colours each name of a parsed file by what it stands for, through JSSemanticHighlightingVisitor.
  @Test
  fun `parameters, local variables and global functions get their colours, at the declaration and at each use`(@TempDir folder: Path) {
    // Each name occurs twice, once where it is declared and once where it is used, so indexOf and
    // lastIndexOf hit the two places.
    val text = "function scale(width) {\n  var half = width / 2;\n  return half;\n}\nscale(4);\n"
    val (colours, _) = colours(folder, "a.js", text)

    assertEquals(JSHighlighter.JS_PARAMETER, colours[text.indexOf("width")])
    assertEquals(JSHighlighter.JS_PARAMETER, colours[text.lastIndexOf("width")])
    assertEquals(JSHighlighter.JS_GLOBAL_FUNCTION, colours[text.indexOf("scale")])
    assertEquals(JSHighlighter.JS_GLOBAL_FUNCTION, colours[text.lastIndexOf("scale")])
    assertEquals(JSHighlighter.JS_LOCAL_VARIABLE, colours[text.indexOf("half")])
    assertEquals(JSHighlighter.JS_LOCAL_VARIABLE, colours[text.lastIndexOf("half")])
  }

  @Test
  fun `an exported function, static and instance methods get their own colours in TypeScript`(@TempDir folder: Path) {
    // make is declared static and later called as Box.make; size is only declared.
    val text = "export function area() {}\nclass Box {\n  static make() { return new Box(); }\n  size() { return Box.make(); }\n}\n"
    val (colours, highlighter) = colours(folder, "a.ts", text)

    // Descriptor keys are resolved through the file's highlighter, not read as constants.
    assertEquals(JavaScriptHighlightDescriptor.EXPORTED_FUNCTION.getAttributesKey(highlighter), colours[text.indexOf("area")])
    assertEquals(JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION.getAttributesKey(highlighter), colours[text.indexOf("make")])
    // The static call Box.make gets the same colour as the declaration.
    assertEquals(JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION.getAttributesKey(highlighter), colours[text.lastIndexOf("make")])
    assertEquals(JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION.getAttributesKey(highlighter), colours[text.indexOf("size")])
  }
}
