/*
 * Each parser node type is mapped to a PSI wrapper, and the wrappers get typed getters that find
 * their direct children by class or by node type. Getters are computed from the current children
 * on every call and keep no state. List getters give an empty list, and firstOrNull getters give
 * null, when the parser built no such child. A node type without a class here becomes
 * DockerPsiCompositeElement.
 */
package com.intellij.docker.dockerFile.parser.psi

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement

/**
 * The PSI of the nodes that [com.intellij.docker.dockerFile.parser.DockerFileGeneratedParser] builds.
 */
object DockerPsiElements {
  @JvmStatic
  fun createElement(node: ASTNode): PsiElement = when (node.elementType) {
    DockerTokenTypes.FROM_COMMAND -> DockerFileFromCommand(node)
    DockerTokenTypes.RUN_COMMAND -> DockerFileRunCommand(node)
    DockerTokenTypes.ENV_COMMAND -> DockerFileEnvCommand(node)
    DockerTokenTypes.ARG_COMMAND -> DockerFileArgCommand(node)
    DockerTokenTypes.ADD_OR_COPY_COMMAND -> DockerFileAddOrCopyCommand(node)
    DockerTokenTypes.WORKDIR_COMMAND -> DockerFileWorkdirCommand(node)
    DockerTokenTypes.OTHER_COMMAND -> DockerPsiCommand(node)
    DockerTokenTypes.FROM_STAGE_DECLARATION -> DockerFileFromStageDeclaration(node)
    DockerTokenTypes.NAME_CHAIN -> DockerFileNameChain(node)
    DockerTokenTypes.ARG_DECLARATION -> DockerFileArgDeclaration(node)
    DockerTokenTypes.ENV_REGULAR_DECLARATION -> DockerFileEnvRegularDeclaration(node)
    DockerTokenTypes.ENV_UNSTRUCTURED_DECLARATION -> DockerFileEnvUnstructuredDeclaration(node)
    DockerTokenTypes.REGULAR_VALUE -> DockerFileRegularValue(node)
    DockerTokenTypes.REGULAR_OPTION -> DockerFileRegularOption(node)
    DockerTokenTypes.PARAMETERS_IN_JSON_FORM -> DockerFileParametersInJsonForm(node)
    DockerTokenTypes.STRING_LITERAL -> DockerFileStringLiteral(node)
    DockerTokenTypes.FILE_OR_URL -> DockerFileFileOrUrl(node)
    DockerTokenTypes.VARIABLE_REF_SIMPLE -> DockerFileVariableRefSimple(node)
    DockerTokenTypes.VARIABLE_REF_FULL -> DockerFileVariableRefFull(node)
    // DECLARED_NAME, ANY_VALUE, OPTION_NAME
    else -> DockerPsiCompositeElement(node)
  }
}

open class DockerPsiCompositeElement(node: ASTNode) : ASTWrapperPsiElement(node) {
  /**
   * This looks only at direct children, so a value nested in an option is not found from its
   * command.
   */
  protected inline fun <reified T : PsiElement> childrenOf(): List<T> = children.filterIsInstance<T>()

  /**
   * This looks a child up by node type. It serves the types that have no class, and
   * REGULAR_SYMBOL, which is a leaf.
   */
  protected fun child(type: com.intellij.psi.tree.IElementType): PsiElement? = node.findChildByType(type)?.psi

  /**
   * The text is the node type's debug name, for example "FROM_COMMAND".
   */
  override fun toString(): String = node.elementType.toString()
}

/** One instruction; its first child is the keyword. */
open class DockerPsiCommand(node: ASTNode) : DockerPsiCompositeElement(node)

class DockerFileFromCommand(node: ASTNode) : DockerPsiCommand(node) {
  val regularOptionList: List<DockerFileRegularOption> get() = childrenOf()
  /**
   * The parser builds at most one NAME_CHAIN per FROM, and none when the image name is missing.
   */
  val nameChainList: List<DockerFileNameChain> get() = childrenOf()
  val fromStageDeclaration: DockerFileFromStageDeclaration? get() = childrenOf<DockerFileFromStageDeclaration>().firstOrNull()
}

class DockerFileFromStageDeclaration(node: ASTNode) : DockerPsiCompositeElement(node) {
  /**
   * The !! holds because the parser always builds a DECLARED_NAME in a stage declaration, an empty
   * one when the name is missing.
   */
  val declaredName: PsiElement get() = child(DockerTokenTypes.DECLARED_NAME)!!
}

class DockerFileNameChain(node: ASTNode) : DockerPsiCompositeElement(node)

class DockerFileRunCommand(node: ASTNode) : DockerPsiCommand(node) {
  val regularOptionList: List<DockerFileRegularOption> get() = childrenOf()
  /**
   * This is null unless the JSON form covered the rest of the line; otherwise the parser rolled it
   * back into words.
   */
  val parametersInJsonForm: DockerFileParametersInJsonForm? get() = childrenOf<DockerFileParametersInJsonForm>().firstOrNull()
}

class DockerFileArgCommand(node: ASTNode) : DockerPsiCommand(node) {
  /**
   * This is null for a bare "ARG", where the parser only reports a missing name.
   */
  val argDeclaration: DockerFileArgDeclaration? get() = childrenOf<DockerFileArgDeclaration>().firstOrNull()
}

class DockerFileArgDeclaration(node: ASTNode) : DockerPsiCompositeElement(node) {
  /**
   * The !! holds because every ARG declaration starts with parseName.
   */
  val declaredName: PsiElement get() = child(DockerTokenTypes.DECLARED_NAME)!!
  /**
   * The cast holds because ANY_VALUE falls to the factory's else branch. The value is null for
   * "ARG A" and for "ARG A=".
   */
  val anyValue: DockerPsiCompositeElement? get() = child(DockerTokenTypes.ANY_VALUE) as DockerPsiCompositeElement?
}

class DockerFileEnvCommand(node: ASTNode) : DockerPsiCommand(node) {
  /**
   * An ENV command holds either one unstructured declaration or one or more regular ones, never
   * both. A bare ENV holds none.
   */
  val envRegularDeclarationList: List<DockerFileEnvRegularDeclaration> get() = childrenOf()
  val envUnstructuredDeclaration: DockerFileEnvUnstructuredDeclaration? get() = childrenOf<DockerFileEnvUnstructuredDeclaration>().firstOrNull()
}

class DockerFileEnvRegularDeclaration(node: ASTNode) : DockerPsiCompositeElement(node) {
  val declaredName: PsiElement get() = child(DockerTokenTypes.DECLARED_NAME)!!
  /**
   * This is null for "A=" when nothing touches the '='.
   */
  val regularValue: DockerFileRegularValue? get() = childrenOf<DockerFileRegularValue>().firstOrNull()
}

class DockerFileEnvUnstructuredDeclaration(node: ASTNode) : DockerPsiCompositeElement(node) {
  val declaredName: PsiElement get() = child(DockerTokenTypes.DECLARED_NAME)!!
  /**
   * This is null for "ENV NAME" with nothing after the name.
   */
  val regularValue: DockerFileRegularValue? get() = childrenOf<DockerFileRegularValue>().firstOrNull()
}

class DockerFileRegularValue(node: ASTNode) : DockerPsiCompositeElement(node)

class DockerFileAddOrCopyCommand(node: ASTNode) : DockerPsiCommand(node) {
  val regularOptionList: List<DockerFileRegularOption> get() = childrenOf()
  val parametersInJsonForm: DockerFileParametersInJsonForm? get() = childrenOf<DockerFileParametersInJsonForm>().firstOrNull()
  /**
   * The list is empty when the arguments were parsed in JSON form.
   */
  val fileOrUrlList: List<DockerFileFileOrUrl> get() = childrenOf()
}

class DockerFileWorkdirCommand(node: ASTNode) : DockerPsiCommand(node) {
  val fileOrUrlList: List<DockerFileFileOrUrl> get() = childrenOf()
}

/** --name or --name=value */
class DockerFileRegularOption(node: ASTNode) : DockerPsiCompositeElement(node) {
  /**
   * This is null for a "--" with no name after it.
   */
  val optionName: PsiElement? get() = child(DockerTokenTypes.OPTION_NAME)
  /**
   * This is null for a flag written without "=value".
   */
  val regularValue: DockerFileRegularValue? get() = childrenOf<DockerFileRegularValue>().firstOrNull()
}

/** ["a", "b"] */
class DockerFileParametersInJsonForm(node: ASTNode) : DockerPsiCompositeElement(node) {
  /**
   * The strings are kept in source order; an empty list means "[]".
   */
  val stringLiteralList: List<DockerFileStringLiteral> get() = childrenOf()
}

class DockerFileStringLiteral(node: ASTNode) : DockerPsiCompositeElement(node)

/**
 * The node's text is the word as written, quotes and variable syntax included.
 */
class DockerFileFileOrUrl(node: ASTNode) : DockerPsiCompositeElement(node)

/** A segment of a path; the parser keeps a path as one [DockerFileFileOrUrl], so none is built yet. */
class DockerFilePathSegment(node: ASTNode) : DockerPsiCompositeElement(node)

/** $NAME or ${NAME...}; [referencedName] is the name. */
open class DockerPsiVariableReference(node: ASTNode) : DockerPsiCompositeElement(node) {
  /**
   * For ${NAME:-x}, the lexer splits the name and the modifier into two REGULAR_SYMBOL tokens, so
   * this finds NAME. For ${:-x}, it finds the modifier, and for ${}, it is null.
   */
  val referencedName: PsiElement? get() = child(DockerTokenTypes.REGULAR_SYMBOL)
}

class DockerFileVariableRefSimple(node: ASTNode) : DockerPsiVariableReference(node)

class DockerFileVariableRefFull(node: ASTNode) : DockerPsiVariableReference(node)
