/*
 * Builds the C/C++ code context that is attached to a chat request about a selected element.
 * collectCodeContext runs a chain of separate read actions. The first turns the intention target
 * into an LLMCppElementInfo. Registry flags then decide whether to add the related definition, the
 * enclosing class outline and the definitions of symbols used by the resolved definition. The
 * final read action receives all of these attachments. The external-symbol step needs the
 * declaration pointer from the definition step, so those two must run in this order.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.cidr.lang.psi.OCConceptDeclaration
import com.jetbrains.cidr.lang.psi.OCCppUsingStatement
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCStatement
import com.jetbrains.cidr.lang.psi.OCStruct
import com.jetbrains.cidr.lang.psi.OCStructLike
import com.jetbrains.cidr.lang.psi.OCTemplateArgumentList
import com.jetbrains.cidr.lang.psi.OCTemplateParameterList
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName
import kotlin.reflect.KClass

class CLionCodeContextProvider : CodeContextProvider {

  /**
   * Element kinds treated as local context holders; it has the same kinds as
   * GLOBAL_CODE_CONTEXT_HOLDERS plus OCStatement.
   */
  @Suppress("RemoveExplicitTypeArguments")
  internal val LOCAL_CODE_CONTEXT_HOLDERS: List<KClass<out OCElement>> = listOf<KClass<out OCElement>>(
    OCStatement::class, OCFunctionDeclaration::class, OCStructLike::class, OCConceptDeclaration::class
  )

  internal val GLOBAL_CODE_CONTEXT_HOLDERS: List<KClass<out Any>> = listOf(
    OCFunctionDeclaration::class, OCStructLike::class, OCConceptDeclaration::class
  )

  /**
   * Holds smart pointers rather than raw PSI, so the elements can still be reached from the later,
   * separate read actions even if the PSI is reparsed in between; langString is the language tag
   * given to wrapCodeIntoMarkdownSnippet.
   */
  data class LLMCppElementInfo(
    val statementElement: SmartPsiElementPointer<PsiElement>,
    val globalContextElement: SmartPsiElementPointer<PsiElement>,
    val globalContextElementDecl: SmartPsiElementPointer<PsiElement>,
    val langString: String,
  )

  private val UNIT_TEST_MODE_TIMEOUT: Long = 600000
  private val DEFAULT_TIMEOUT: Long = 5000
  /**
   * Unit test mode gets 600000 instead of 5000, which is 120 times longer.
   */
  internal fun getHeavyOperationTimeout(): Long {
    return if (ApplicationManager.getApplication().isUnitTestMode) {
      UNIT_TEST_MODE_TIMEOUT
    }
    else {
      DEFAULT_TIMEOUT
    }
  }

  override suspend fun collectCodeContext(project: Project,
                                          pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {

    val smartPointerManager = SmartPointerManager.getInstance(project)
    // If no element info can be built, the whole collection gives up and returns null.
    val elementInfo = readAction(
      CLionCodeContextProviderCollectCodeContextElementInfoClosure(pointer, this, smartPointerManager)
    ) ?: return null

    // The trailing elvis applies to the whole if/else, so both a disabled flag and a null closure
    // result give an empty list and no declaration pointer.
    val (relatedDefinitionItem, relatedDefinitionDeclPointer) = if (!Registry.`is`("llm.clion.codeContexts.resolveDefinition")) {
      Pair<List<RelatedCodeChatAttachment>, SmartPsiElementPointer<OCDeclaration>?>(emptyList(), null)
    }
    else {
      readAction(CLionCodeContextProviderCollectCodeContextClosure2(this, elementInfo, project))
    } ?: Pair(emptyList(), null)

    val relatedClassDefinitionItem: List<RelatedCodeChatAttachment> =
      if (Registry.`is`("llm.clion.codeContexts.provideClassRepresentation")) {
        readAction(CLionCodeContextProviderCollectCodeContextRelatedClassDefinitionItemClosure(this, elementInfo))
      } else {
        emptyList()
      } ?: emptyList()

    // This step needs the declaration pointer, because the external references are collected from
    // inside that declaration; without it the step is skipped even when the flag is on.
    val externalSymbolDefinitionsItems: List<RelatedCodeChatAttachment> =
      if ((relatedDefinitionDeclPointer != null)
          && Registry.`is`("llm.clion.codeContexts.externalSymbolsDefinitions")) {
        readAction(
          CLionCodeContextProviderCollectCodeContextExternalSymbolDefinitionsItemsClosure(this, relatedDefinitionDeclPointer,
                                                                                          elementInfo, project)
        )
      } else {
        emptyList()
      } ?: emptyList()

    // Order of the attachments: the related definition first, then the class outline, then the
    // external symbol definitions.
    val defaultContextAttachments =
      relatedDefinitionItem + relatedClassDefinitionItem + externalSymbolDefinitionsItems
      return readAction(
        CLionCodeContextProviderCollectCodeContextClosure3(pointer, elementInfo, this, defaultContextAttachments)
      )
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  internal fun extractParentClassRepresentation(potentialMethod: PsiElement,
                                                langString: String): String? {
    // Only methods have an owning class; the owner is resolved from the method's symbol, and a
    // definition that is not an OCStruct gives null.
    if (potentialMethod !is OCFunctionDeclaration) return null
    val symbol = potentialMethod.symbol as OCSymbolWithQualifiedName? ?: return null
    val resolvedOwner = symbol.getResolvedOwner(OCResolveContext.forPsi(potentialMethod)) ?: return null
    return (resolvedOwner.locateDefinition(potentialMethod.project) as? OCStruct)?.let {
      wrapCodeIntoMarkdownSnippet(langString, extractStructureText(it))
    }
  }

  /**
   * Produces a condensed outline: an optional leading comment and template lists, then "struct
   * Name {". Each member function becomes its signature followed by ";", other members are copied
   * verbatim, and a closing "}" ends it. For a struct Foo with a method bar and a field int x, the
   * result is the header, the signature of bar with ";", "int x;", and "}", one per line. The
   * keyword written is always "struct", whatever the original keyword was.
   */
  private fun extractStructureText(struct: OCStruct): String {
    val structTextBuilder = StringBuilder()
    val project = struct.getProject()
    findDeclAndExtractCommentWithTemplateLists(struct, structTextBuilder)
    structTextBuilder.append("struct")
      .append(' ')
      .append(struct.name)
      .append(" {\n")

    struct.members.forEach { decl ->
      if (decl is OCFunctionDeclaration) {
        extractDeclCommentAndTemplateLists(decl, structTextBuilder)
        val symbol = decl.symbol as OCSymbolWithQualifiedName?
        val signature = symbol?.getSignature(project)
        structTextBuilder.append(signature).append(";\n")
      }
      else if (decl != null) {
        structTextBuilder.append(decl.text).append("\n")
      }
    }
    structTextBuilder.append("}")
    return structTextBuilder.toString()
  }

  @RequiresReadLock
  @RequiresBackgroundThread
  internal fun extractExternalSymbolsDefinitions(definitionDeclElement: OCDeclaration,
                                                 project: Project,
                                                 langString: String): List<RelatedCodeChatAttachment> {
    // Collects every reference element in the whole subtree of the declaration, including repeated
    // uses of the same name.
    val externalReferences =
      PsiTreeUtil.collectElements(definitionDeclElement) { it is OCReferenceElement }

    // The first distinct drops duplicate reference elements, and the second drops duplicate
    // targets when several references resolve to the same one. Because isAncestor is called with
    // strict=false, targets inside the declaration, or the declaration itself, are excluded. This
    // removes parameters, locals and recursion.
    val resolvedTargets = externalReferences
      .distinct()
      .mapNotNull { (it as? OCReferenceElement)?.resolve() }
      .filterNot { PsiTreeUtil.isAncestor(definitionDeclElement, it, false) }
      .filter {
        // Targets without a backing file, or outside the project content (for example library or
        // SDK headers), are dropped.
        val virtualFile = it.containingFile?.virtualFile ?: return@filter false
        ProjectRootManager.getInstance(it.project).fileIndex.isInContent(virtualFile)
      }
      .distinct()

    val resolvedRefsDefinitions = resolvedTargets.mapNotNull {
      val someDeclarator = it
      // Climbs from the resolved target to the first ancestor accepted by the closure; targets
      // with no such ancestor are skipped. A declaration is labelled with its first named
      // declarator, a using statement with its own name, and any other ancestor kind throws.
      val element = PsiTreeUtil.findFirstParent(
        someDeclarator,
        CLionCodeContextProviderExtractExternalSymbolsDefinitionsResolvedRefsDefinitionsClosure5x1
      ) ?: return@mapNotNull null
      when (element) {
        is OCDeclaration,
        -> {
          val potentialName =
            element.declarators.firstNotNullOfOrNull<OCDeclarator, String> { it.name }
          potentialName to element.text
        }
        is OCCppUsingStatement,
        -> {
          element.name to element.text
        }
        else -> {
          throw RuntimeException("unexpected declarator: $someDeclarator")
        }
      }
    }
    // Picks out function declarations that are prototypes rather than definitions, so their bodies
    // can be looked up elsewhere.
    val collectedFunctionDeclarations = PsiTreeUtil.collectElements(definitionDeclElement) {
      val declaration = (it as? OCFunctionDeclaration)
      val symbol =  declaration?.symbol as OCSymbolWithQualifiedName?
      symbol != null && !symbol.isDefinition
    }

    // Only the attachment list from processRelatedDefinition is kept here; the declaration pointer
    // it also returns is discarded.
    val resolvedFunctionDefinitions = collectedFunctionDeclarations.distinct().flatMap {
      return@flatMap (it as? OCFunctionDeclaration)?.let { decl ->
          processRelatedDefinition(decl, project, langString).first
      } ?: emptyList()
    }

    // Named entries are titled "Definition of <name>" and unnamed ones "Related definition"; all
    // of them come before the function definitions.
    return resolvedRefsDefinitions.map {
      if (it.first != null) {
        val s = "Definition of ${it.first}"
        RelatedCodeChatAttachment(s, wrapCodeIntoMarkdownSnippet(langString, it.second!!))
      }
      else {
        RelatedCodeChatAttachment("Related definition",
                                  wrapCodeIntoMarkdownSnippet(langString, it.second!!))
      }
    } + resolvedFunctionDefinitions
  }

  private fun findDeclAndExtractCommentWithTemplateLists(struct: OCStruct, structTextBuilder: StringBuilder) {
    // A struct with no enclosing OCDeclaration gets no comment or template prefix.
    val parentPsiDecl = findParentOCDeclaration(struct) ?: return
    extractDeclCommentAndTemplateLists(parentPsiDecl, structTextBuilder)
  }

  internal fun findParentOCDeclaration(globalContextElement: PsiElement?): OCDeclaration? {
    return PsiTreeUtil.findFirstParent(globalContextElement,
                                       CLionCodeContextProviderFindParentOCDeclarationClosure) as? OCDeclaration
  }

  private fun extractDeclCommentAndTemplateLists(parentPsiDecl: OCDeclaration, structTextBuilder: StringBuilder) {
    // A comment is taken only when it is the first child of the declaration, that is, inside the
    // declaration's own range.
    if (parentPsiDecl.firstChild is PsiComment) {
      structTextBuilder.append(parentPsiDecl.firstChild.text).append("\n")
    }

    // Only the first template parameter list and the first template argument list are copied, each
    // on its own line, ahead of the struct header.
    parentPsiDecl.children.filterIsInstance<OCTemplateParameterList>().firstOrNull()?.let {
      structTextBuilder.append(it.text).append("\n")
    }

    parentPsiDecl.children.filterIsInstance<OCTemplateArgumentList>().firstOrNull()?.let {
      structTextBuilder.append(it.text).append("\n")
    }
  }

  /**
   * Returns the attachments for the element's definition together with a pointer to the
   * declaration that holds the definition. A function that is already a definition points to
   * itself with no attachment. A prototype has its definition symbol located and lifted to its
   * OCDeclaration; the text is attached unless it is the same element, and the pointer is set if
   * that declaration was found. A struct gets only a pointer, and only when it is a definition
   * with an enclosing declaration. Any other element gives an empty list and null.
   */
  internal fun processRelatedDefinition(globalContextElement: PsiElement,
                                        project: Project,
                                        langString: String): Pair<List<RelatedCodeChatAttachment>, SmartPsiElementPointer<OCDeclaration>?> {
    val smartPointerManager = SmartPointerManager.getInstance(project)
    return when (globalContextElement) {
      is OCFunctionDeclaration -> {
        val declarationSymbol = globalContextElement.symbol as OCSymbolWithQualifiedName?
        if (declarationSymbol != null && declarationSymbol.isDefinition) {
          Pair(emptyList(),
               smartPointerManager.createSmartPsiElementPointer<OCDeclaration>(globalContextElement))
        }
        else {
          val definitionSymbol = declarationSymbol?.getDefinitionSymbol(project)
          val definitionDeclarator = definitionSymbol?.locateDefinition(project)
          val definitionDeclaration = findParentOCDeclaration(definitionDeclarator)
          val definitionSnippet = wrapDefinitionTextInMarkdownIfNotSame(definitionDeclaration,
                                                                        globalContextElement,
                                                                        langString)
          val definitionItem =
            listOfNotNull(definitionSnippet?.let { createRelatedDefinitionAttachment(it) })
          if (definitionDeclaration != null) {
            Pair(
              definitionItem,
              smartPointerManager.createSmartPsiElementPointer(definitionDeclaration))
          }
          else {
            Pair(definitionItem, null)
          }
        }
      }
      is OCStruct -> {
        val declarationSymbol = globalContextElement.symbol as OCStructSymbol?
        if (declarationSymbol != null && declarationSymbol.isDefinition) {
          val declaration = findParentOCDeclaration(globalContextElement)
                            ?: return Pair(emptyList(), null)
          Pair(
            emptyList(),
            smartPointerManager.createSmartPsiElementPointer(declaration))
        }
        else {
          Pair(emptyList(), null)
        }
      }
      else -> Pair(emptyList(), null)
    }
  }

  private fun wrapDefinitionTextInMarkdownIfNotSame(
    definitionDeclaration: PsiElement?,
    globalContextElementDecl: PsiElement,
    langString: String,
  ): String? {
    // Text is returned only when the definition is a different element. A missing definition is
    // never equal to the non-null context element, so it reaches the elvis and gives null as well.
    val definitionCode = if (definitionDeclaration != globalContextElementDecl) {
      definitionDeclaration?.text ?: return null
    }
    else null

    return definitionCode?.let { wrapCodeIntoMarkdownSnippet(langString, it) }
  }

  /**
   * The titles created here and in the two helpers below are the labels under which the snippets
   * appear in the chat context.
   */
  internal fun createParentContextAttachment(globalCode: String): RelatedCodeChatAttachment {
    return RelatedCodeChatAttachment("Enclosing context", globalCode)
  }

  private fun createRelatedDefinitionAttachment(definitionCode: String): RelatedCodeChatAttachment {
    return RelatedCodeChatAttachment("Related definition", definitionCode)
  }

  internal fun createRelatedClassDefinitionAttachment(definitionCode: String): RelatedCodeChatAttachment {
    return RelatedCodeChatAttachment("Related class definition", definitionCode)
  }

}
