/*
 * Checks that the Tailwind annotator colours the tokens after @apply as CSS class names and leaves
 * other at-rules alone. The at-rule is built by hand from leaf tokens, with no parser involved.
 * annotate passes each child to the registered annotator and collects the text under each created
 * annotation through a fake AnnotationHolder. That holder also checks the severity and text
 * attributes of every annotation, and it fails on any annotation that carries a message.
 */
package com.intellij.tailwind.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.css.CSSLanguage
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.css.CssAtRule
import com.intellij.psi.css.impl.CssElementTypes
import com.intellij.psi.css.impl.util.CssHighlighter
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TailwindAnnotatorTest {
  /** An at-rule as the CSS parser makes it: its name, then the tokens of its prelude. */
  private class AtRule(private val name: String) : CompositePsiElement(IElementType("CSS_AT_RULE", CSSLanguage.INSTANCE)), CssAtRule {
    /**
     * The annotator reads the rule's name from here, so the tests can choose the at-rule without a
     * name token in the tree.
     */
    override fun getName() = name
  }

  /**
   * Adds the leaves in the given order, so the rule's text is the plain concatenation of the token
   * texts, for example "md:w-1/2 p-[10px]".
   */
  private fun atRule(name: String, vararg tokens: Pair<IElementType, String>): AtRule =
    AtRule(name).apply { tokens.forEach { (type, text) -> rawAddChildren(LeafPsiElement(type, text)) } }

  /**
   * Visits only the direct children, one at a time, and returns the annotated substrings in the
   * order they were created.
   */
  private fun annotate(annotator: Annotator, rule: AtRule): List<String> {
    val annotated = mutableListOf<String>()
    val holder = object : AnnotationHolder {
      override fun newAnnotation(severity: HighlightSeverity, message: String) = throw AssertionError("no message expected: $message")
      override fun newSilentAnnotation(severity: HighlightSeverity): AnnotationBuilder = object : AnnotationBuilder {
        var range: TextRange? = null
        var attributes: TextAttributesKey? = null
        override fun range(range: TextRange) = apply { this.range = range }
        override fun textAttributes(attributes: TextAttributesKey) = apply { this.attributes = attributes }
        override fun withFix(fix: IntentionAction) = this
        override fun create() {
          assertEquals(HighlightSeverity.INFORMATION, severity)
          assertEquals(CssHighlighter.CSS_CLASS_NAME, attributes)
          // The rule is the root of its own tree, so the ranges the annotator reports are also
          // offsets into rule.text.
          annotated += rule.text.substring(range!!.startOffset, range!!.endOffset)
        }
      }
      override fun isBatchMode() = false
    }
    var child: PsiElement? = rule.firstChild
    while (child != null) {
      annotator.annotate(child, holder)
      child = child.nextSibling
    }
    return annotated
  }

  @Test
  fun `the class names after @apply are drawn as class names, other at-rules and spaces are left alone`(@TempDir folder: Path) {
    // The launcher is run only so that the annotator extension point is populated; its result is
    // not used.
    Launcher.run(arrayOf(folder.toString())) {}
    // single fails unless exactly one TailwindAnnotator is registered.
    val annotator = ExtensionPointName<Annotator>("com.intellij.annotator").extensionList.single { it is TailwindAnnotator }
    val apply = atRule("@apply", CssElementTypes.CSS_IDENT to "md", CssElementTypes.CSS_COLON to ":", CssElementTypes.CSS_IDENT to "w",
                       CssElementTypes.CSS_MINUS to "-", CssElementTypes.CSS_NUMBER to "1", CssElementTypes.CSS_SLASH to "/",
                       CssElementTypes.CSS_NUMBER to "2", TokenType.WHITE_SPACE to " ", CssElementTypes.CSS_IDENT to "p",
                       CssElementTypes.CSS_MINUS to "-", CssElementTypes.CSS_LBRACKET to "[", CssElementTypes.CSS_NUMBER to "10px",
                       CssElementTypes.CSS_RBRACKET to "]")
    // Each token is annotated on its own, punctuation and the bracketed arbitrary value included;
    // only the whitespace leaf is skipped, which gives twelve pieces for thirteen tokens.
    assertEquals(listOf("md", ":", "w", "-", "1", "/", "2", "p", "-", "[", "10px", "]"), annotate(annotator, apply))
    // The same kind of token inside @media gets no annotation.
    assertEquals(emptyList<String>(), annotate(annotator, atRule("@media", CssElementTypes.CSS_IDENT to "screen")))
  }
}
