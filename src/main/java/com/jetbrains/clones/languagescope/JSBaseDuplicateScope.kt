/*
 * Sets how JavaScript-family code is compared for clones on a light syntax tree: which tokens are
 * noise, which identifiers and literals are anonymized, where child sequences are scanned, and how
 * nodes are weighted and hashed. getElementType classifies a node from its parent and grandparent,
 * and isAnonymized maps that class to a flag from the index configuration. hashOf changes the
 * inherited hash only for implements lists. After matching, processDuplicate drops duplicates from
 * files the scope rejects, then widens fragments that start at an ActionScript class header to the
 * whole class.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.lang.actionscript.ActionScriptElementTypes
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.nodeListHash
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment

open class JSBaseDuplicateScope(val languageName: String) : CommonDuplicateScope() {
  /**
   * Built on first use from braces, semicolons, and the comment and whitespace token set.
   */
  private val noiseTokens: TokenSet by lazy {
    TokenSet.orSet(TokenSet.create(JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, JSTokenTypes.SEMICOLON),
                   JSTokenTypes.COMMENTS_AND_WHITESPACES)                                     
  }

  /**
   * Open so subclasses can change which tokens count as noise.
   */
  open fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in noiseTokens
  }

  /**
   * The when branches are checked in order and the first match wins; for example, in `foo()` the
   * identifier's parent is a reference expression but its grandparent is a call expression, so it
   * becomes Function, not Field.
   */
  private fun getElementType(ast: LighterAST, node: LighterASTNode): ElementType {
    // A node with no parent, such as the root, is Other.
    val parent = ast.getParent(node) ?: return ElementType.Other
    val grandparent = ast.getParent(parent)
    return if (node.tokenType == JSTokenTypes.IDENTIFIER) {
      when {
        parent.tokenType in JSElementTypes.FUNCTION_DECLARATIONS -> ElementType.Function
        grandparent?.tokenType == JSElementTypes.CALL_EXPRESSION -> ElementType.Function
        parent.tokenType == ActionScriptElementTypes.ACTIONSCRIPT_CLASS -> ElementType.Classname
        // The attribute list is looked up on the grandparent, the node that holds the variable.
        parent.tokenType == JSElementTypes.VARIABLE && hasExportAttribute(ast, grandparent) -> ElementType.GlobalVariable
        parent.tokenType == JSElementTypes.REFERENCE_EXPRESSION -> ElementType.Field
        // Only token nodes carry text here, so `bar` becomes Identifier and `Bar` falls through to
        // Type.
        node is LighterASTTokenNode && node.text.first().isLowerCase() -> ElementType.Identifier
        else -> ElementType .Type
      }
    } else
      if (parent.tokenType == JSElementTypes.LITERAL_EXPRESSION) ElementType.Literal else ElementType.Other
  }

  /**
   * Class names are always anonymized, while global variables, types and other nodes never are;
   * the other kinds follow the configuration flags.
   */
  open fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    return when (getElementType(ast, node)) {
      ElementType.Identifier -> indexConfiguration.anonymizeIdentifiers
      ElementType.Literal -> indexConfiguration.anonymizeLiterals
      ElementType.Function, ElementType.Field -> indexConfiguration.anonymizeFunctions
      ElementType.Classname -> true
      ElementType.GlobalVariable -> false
      else -> false
    }
  }

  /**
   * Only block bodies and file roots have their child runs scanned.
   */
  open fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean {
    return parent.tokenType == JSElementTypes.BLOCK_STATEMENT || parent.tokenType is JSFileElementType
  }

  /**
   * A whole block is never reported as a duplicate by itself, though statement runs inside it can
   * be.
   */
  open fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType == JSElementTypes.BLOCK_STATEMENT
  }

  /**
   * Statements directly in a block or at file level weigh 2, other expressions weigh 1, and
   * everything else weighs 0.
   */
  open fun weightOf(ast: LighterAST, node: LighterASTNode): Int {
    val parent = ast.getParent(node)
    return when {
      parent?.tokenType == JSElementTypes.BLOCK_STATEMENT -> 2
      parent?.tokenType is JSFileElementType -> 2
      node.tokenType in JSElementTypes.EXPRESSIONS -> 1
      else -> 0
    }
  }

  override fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    return when (node.tokenType) {
      // Sorting child hashes makes `extends First, Second` and `extends Second, First` hash equal.
      JSElementTypes.IMPLEMENTS_LIST ->
        // NB: sort for declarations such as `interface Named extends First, Second`.
        children
          .sortedBy { it.hash }
          .nodeListHash()
      else -> super.hashOf(cache, ast, node, children)
    }
  }

  /**
   * Returns null when no acceptable duplicate remains.
   */
  open fun processDuplicate(project: Project, textClone: TextClone): TextClone? {
    val main = textClone.main
    val filteredClone = TextClone(main, textClone.duplicates.filter { this.isDuplicateFileAcceptable(it.file) })
    if (filteredClone.duplicates.isEmpty())
      return null

    val alignedMain = project.alignBraces(filteredClone.main)
    // If the main fragment needs no widening, the duplicates are returned unchanged as well.
    if (filteredClone.main == alignedMain)
      return filteredClone

    val alignedDuplicates = filteredClone.duplicates.map { project.alignBraces(it) }
    return TextClone(alignedMain, alignedDuplicates)
  }

  /**
   * Accepts every file by default.
   */
  protected open fun isDuplicateFileAcceptable(file: VirtualFile) = true

  private fun Project.alignBraces(fragment: TextFragment): TextFragment {
    val file = PsiManager.getInstance(this).findFile(fragment.file)
               ?: return fragment
    val element = file.findElementAt(fragment.range.startOffset)
                  ?: return fragment

    /* If the fragment starts inside the first non-empty child of an enclosing
       ActionScript class, the fragment is widened to the whole class. */

    val classElement = PsiTreeUtil.findFirstParent(element) { it?.node?.elementType == ActionScriptElementTypes.ACTIONSCRIPT_CLASS }
    // With no enclosing class the seed is null and the sequence is empty, so the method returns
    // early; this is why the `!!` below cannot fail.
    val firstClassChild = generateSequence(classElement?.firstChild) { it.nextSibling }
                            .firstOrNull { !it.textRange.isEmpty }
                          ?: return fragment

    // Widens the fragment only when its start lies within the class's first non-empty child.
    if (firstClassChild.textRange.contains(element.textRange)) {
      return TextFragment(fragment.file, classElement!!.textRange)
    }

    return fragment
  }

  /**
   * True when the node's first attribute list contains an export keyword.
   */
  private fun hasExportAttribute(ast: LighterAST, node: LighterASTNode?): Boolean {
    val attributeList = LightTreeUtil.firstChildOfType(ast, node, JSElementTypes.ATTRIBUTE_LIST)
    return LightTreeUtil.firstChildOfType(ast, attributeList, JSTokenTypes.EXPORT_KEYWORD) != null
  }
}
