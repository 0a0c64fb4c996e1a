/*
 * Read-only view of a parsed source file, typed as both a Declaration and a LocalsContainer. It
 * exposes the statement list, file name, path and full text, along with reference directives,
 * imports, counts of nodes, identifiers and symbols, and several diagnostic lists. Many members
 * are typed Any or Any?, so callers must cast them to a concrete type themselves. kind is restated
 * here from Declaration.
 */
package com.intellij.lang.typescript.tsc.gen

interface SourceFile : Declaration, LocalsContainer {
  //region inherited
  //Declaration
  override val kind: Int
  //endregion
  val statements: NodeArray<Statement>
  val endOfFileToken: Any
  val fileName: String
  val path: Any
  val text: String
  val resolvedPath: Any
  val originalFileName: String
  val redirectInfo: Any?
  val amdDependencies: List<Any>
  val moduleName: String?
  val referencedFiles: List<Any>
  val typeReferenceDirectives: List<Any>
  val libReferenceDirectives: List<Any>
  val languageVariant: Any
  val isDeclarationFile: Boolean
  val renamedDependencies: Any?
  val hasNoDefaultLib: Boolean
  val languageVersion: Int
  val impliedNodeFormat: Any?
  val packageJsonLocations: List<String>?
  val packageJsonScope: Any?
  val scriptKind: Any
  val externalModuleIndicator: Any?
  val setExternalModuleIndicator: (SourceFile) -> Unit
  val commonJsModuleIndicator: Node?
  val jsGlobalAugmentations: Map<String, Symbol>?
  val identifiers: Any
  /**
   * These counts are non-null Int values and are therefore always present.
   */
  val nodeCount: Int
  val identifierCount: Int
  val symbolCount: Int
  /**
   * parseDiagnostics and bindDiagnostics are non-null lists, while the other diagnostic lists are
   * nullable and may be absent.
   */
  val parseDiagnostics: List<Any>
  val bindDiagnostics: List<Any>
  val bindSuggestionDiagnostics: List<Any>?
  val jsDocDiagnostics: List<Any>?
  val additionalSyntacticDiagnostics: List<Any>?
  val lineMap: List<Int>
  val classifiableNames: Any?
  val commentDirectives: List<Any>?
  val resolvedModules: Any?
  val resolvedTypeReferenceDirectiveNames: Any?
  val imports: List<Any>
  val moduleAugmentations: List<Node>
  val patternAmbientModules: List<Any>?
  val ambientModuleNames: List<String>
  val checkJsDirective: Any?
  val version: String
  val pragmas: Any
  val localJsxNamespace: String?
  val localJsxFragmentNamespace: String?
  val localJsxFactory: Any?
  val localJsxFragmentFactory: Any?
  val exportedModulesFromDeclarationEmit: Any?
  val endFlowNode: Any?
}
