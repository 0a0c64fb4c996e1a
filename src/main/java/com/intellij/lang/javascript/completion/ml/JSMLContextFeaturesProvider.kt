/*
 * Computes JavaScript context features for machine-learning completion ranking. calculateFeatures
 * starts from the parent of the completion position. For JavaScript dialects it puts a categorical
 * "level" feature into the returned map. For reference expressions it stores four values on the
 * element through getOrPutSoftUserData: words from the expected type, words from the initialized
 * element's name, the referenced files, and the library source roots of those files. The roots are
 * derived from the stored files, so that step must run after the files step.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal open class JSMLContextFeaturesProvider : ContextFeatureProvider {
  override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
    val position = environment.parameters.position
    // With no parent there is nothing to inspect, and the provider returns no features.
    val elementInFile = position.parent ?: return emptyMap()
    val result = mutableMapOf<String, MLFeatureValue>()
    val dialect = DialectDetector.languageOfElement(elementInFile)

    // Only dialects whose options report JavaScript get a level; if ofDialect yields null, the
    // feature is skipped.
    if (dialect is JSLanguageDialect && dialect.optionHolder.isJavaScript) {
      val languageLevel = JSLanguageLevel.ofDialect(dialect)
      languageLevel?.let {
        result["level"] = MLFeatureValue.categorical(it)
      }
    }

    if (elementInFile is JSReferenceExpression) {
      val project = elementInFile.project
      getOrPutSoftUserData(elementInFile, EXPECTED_TYPE_WORDS_KEY, project) {
        val expectedType = JSDialectSpecificHandlersFactory.findExpectedType(elementInFile)
        // Every identifier of the expected type is split into words and the results are joined; a
        // missing type or missing identifiers give an empty list.
        expectedType?.let { jsType -> identifiersFromType(jsType)?.flatMap { wordsFromQualifiedName(it) } } ?: emptyList()
      }
      getOrPutSoftUserData(elementInFile, INITIALIZED_ELEMENT_WORDS_KEY, project) {
        // A missing initialized element or a null name gives an empty list.
        JSPsiImplUtils.getInitializedElement(elementInFile, true, true)?.name?.let { wordsFromQualifiedName(it) } ?: emptyList()
      }
      val referencedFiles = getOrPutSoftUserData(elementInFile, REFERENCED_FILES_KEY, project) {
        getReferencedFiles(elementInFile)
      }
      // Reuses the file set stored just above, so module roots always come from the same files.
      getOrPutSoftUserData(elementInFile, REFERENCED_MODULES_KEY, project) {
        getReferencedModules(referencedFiles, project)
      }
    }

    return result
  }

  // Collects files imported or required by the statements of every enclosing file, embedded content or module.
  private fun getReferencedFiles(context: JSReferenceExpression): Set<VirtualFile> {
    val result = mutableSetOf<VirtualFile>()

    var scope: PsiElement? = context
    // Each pass searches upward from the previous scope, so the walk moves outward one container
    // at a time. For a reference inside a TypeScript module in a file, the module's statements are
    // read first and then the file's. The loop ends when no enclosing container is left.
    while (true) {
      scope = PsiTreeUtil.getParentOfType(scope, JSFile::class.java, JSEmbeddedContent::class.java, TypeScriptModule::class.java)
              ?: break
      JSStubBasedPsiTreeUtil.getFileOrModuleChildrenStream(scope).forEach {
        addReferencedFiles(it, result)
      }
    }

    return result
  }

  private fun addReferencedFiles(statement: PsiElement, outFiles: MutableSet<VirtualFile>) {
    // Only imports or exports with a from clause, variable statements and expression statements
    // can contribute; any other statement yields null.
    val referencedElements: Collection<PsiElement>? = let {
      if (statement is ES6ImportExportDeclaration) {
        statement.fromClause?.resolveReferencedElements()
      } else if (statement is JSVarStatement) {
        // Only initializers that are calls are checked, and each one is tested as a require call.
        statement.declarations
          .map { it.initializer }
          .filterIsInstance<JSCallExpression>()
          .flatMap { CommonJSUtil.findReferencedModulesIfRequireCall(it) }
      } else if (statement is JSExpressionStatement) {
        statement.expression.let { expression ->
          return@let if (expression is JSCallExpression) {
            CommonJSUtil.findReferencedModulesIfRequireCall(expression)
          }
          else {
            null
          }
        }
      }
      else {
        null
      }
    }
    if (referencedElements != null) {
      // Elements without a containing file or virtual file are dropped, and the set removes
      // duplicates.
      outFiles.addAll(referencedElements.mapNotNull { it.containingFile }.mapNotNull { it.virtualFile })
    }
  }

  private fun getReferencedModules(referencedFiles: Set<VirtualFile>, project: Project): Set<VirtualFile> {
    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    // Files that have no library source root are dropped, and files sharing a root collapse into
    // one entry.
    return referencedFiles.mapNotNull { getLibrarySourceRootForFile(fileIndex, it) }.toSet()
  }

  override fun getName(): String = "js"
}
