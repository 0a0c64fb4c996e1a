/*
 * Parses one TSX file that holds three defaultProps object literals and maps each literal's text
 * to the presentable text of the type the dialect handlers expect there, or null. Only the static
 * field on a React.Component subclass gets the props type argument. The instance field in Box and
 * the static field in Plain, which extends nothing, get none.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * The type React expects at an expression, from the registered framework handler as the expected-type evaluator asks it.
 */
class ReactFrameworkSpecificHandlerTest {
  @Test
  fun `only a component class's static defaultProps expect its props type`(@TempDir folder: Path) {
    folder.resolve("app.tsx").writeText("""
      class Card extends React.Component<{title: string}> { static defaultProps = {c: 1}; }
      class Box extends React.Component<{title: string}> { defaultProps = {b: 1}; }
      class Plain { static defaultProps = {p: 1}; }
      """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app.tsx").toString())!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // associate keys by literal text, so the three literals must differ; a repeated text would
    // overwrite the earlier entry.
    val found = PsiTreeUtil.findChildrenOfType(file, JSObjectLiteralExpression::class.java).associate { literal ->
      literal.text to JSDialectSpecificHandlersFactory.findExpectedType(literal)?.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
    }
    assertEquals(mapOf("{c: 1}" to "{title: string}", "{b: 1}" to null, "{p: 1}" to null), found)
  }
}
