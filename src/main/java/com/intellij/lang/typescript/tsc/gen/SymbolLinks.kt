/*
 * Declares the read-only set of per-symbol properties that SymbolLinksBase serves from an
 * enum-keyed map and SymbolLinksImpl extends with checkFlags. Every property except
 * _symbolLinksBrand is nullable. In the base implementation a null result means the map holds no
 * entry, or a null, for that key, so callers must treat null as not populated rather than as false
 * or empty.
 */
package com.intellij.lang.typescript.tsc.gen

interface SymbolLinks {
  /**
   * Typed as non-null Any, so any implementation must always return some value for it, of whatever
   * type.
   */
  val _symbolLinksBrand: Any
  val immediateTarget: Symbol?
  val aliasTarget: Symbol?
  val target: Symbol?
  val type: Type?
  val writeType: Type?
  val nameType: Type?
  val uniqueESSymbolType: Type?
  val declaredType: Type?
  val typeParameters: List<TypeParameter>?
  val outerTypeParameters: List<TypeParameter>?
  val instantiations: Map<String, Type>?
  val aliasSymbol: Symbol?
  val aliasTypeArguments: List<Type>?
  val inferredClassSymbol: Map<Int, TransientSymbol>?
  val mapper: Any?
  val referenced: Boolean?
  val constEnumReferenced: Boolean?
  val containingType: UnionOrIntersectionType?
  val leftSpread: Symbol?
  val rightSpread: Symbol?
  val syntheticOrigin: Symbol?
  val isDiscriminantProperty: Boolean?
  val resolvedExports: Map<String, Symbol>?
  val resolvedMembers: Map<String, Symbol>?
  val exportsChecked: Boolean?
  val typeParametersChecked: Boolean?
  val isDeclarationWithCollidingName: Boolean?
  val bindingElement: Any?
  val exportsSomeValue: Boolean?
  val enumKind: Any?
  val originatingImport: Node?
  val lateSymbol: Symbol?
  val specifierCache: Map<Any, String>?
  val extendedContainers: List<Symbol>?
  val extendedContainersByFile: Map<Int, List<Symbol>>?
  val variances: List<Any?>?
  val deferralConstituents: List<Type>?
  val deferralWriteConstituents: List<Type>?
  val deferralParent: Type?
  val cjsExportMerged: Symbol?
  val typeOnlyDeclaration: Any?
  val typeOnlyExportStarMap: Map<String, Any?>?
  val typeOnlyExportStarName: String?
  val isConstructorDeclaredProperty: Boolean?
  val tupleLabelDeclaration: Node?
  val accessibleChainCache: Map<String, List<Symbol>>?
  val filteredIndexSymbolCache: Map<String, Symbol>?
}
