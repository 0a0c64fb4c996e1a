/*
 * Implements every SymbolLinks property as a getter that looks up the matching
 * SymbolLinksObjectProperty key in the inherited data map and casts the value to the declared
 * type. Nothing is cached or computed, and each access reads the map again, so later writes to the
 * same map show through these properties. The class is open so that SymbolLinksImpl can add
 * members keyed the same way. SymbolLinksObjectFactory builds instances of that subclass from a
 * map it is handed.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

/**
 * Takes an EnumMap keyed by SymbolLinksObjectProperty and passes it to TscObject, and the getters
 * below read it through the inherited data property. Because the keys are enum constants, a key
 * that was never put returns null from EnumMap.get, and the nullable casts pass that null through
 * unchanged.
 */
open class SymbolLinksBase(
  data: EnumMap<SymbolLinksObjectProperty, Any?>
) : TscObject<SymbolLinksObjectProperty>(data), SymbolLinks {
  /**
   * The cast to non-null Any throws when the entry is absent or null, so this is the one property
   * whose key must be present before it is read. A value of any type is accepted.
   */
  override val _symbolLinksBrand: Any get() = data[SymbolLinksObjectProperty._symbolLinksBrand] as Any
  /**
   * Generic casts like this one check only the outer class at runtime, so a map of any key and
   * value types passes here, and a mismatched element fails with ClassCastException only later,
   * where it is used. A value of the wrong outer type, such as a list stored under a map key,
   * fails at this cast instead.
   */
  override val accessibleChainCache: Map<String, List<Symbol>>? get() = data[SymbolLinksObjectProperty.accessibleChainCache] as Map<String, List<Symbol>>?
  override val aliasSymbol: Symbol? get() = data[SymbolLinksObjectProperty.aliasSymbol] as Symbol?
  override val aliasTarget: Symbol? get() = data[SymbolLinksObjectProperty.aliasTarget] as Symbol?
  override val aliasTypeArguments: List<Type>? get() = data[SymbolLinksObjectProperty.aliasTypeArguments] as MutableList<Type>?
  override val bindingElement: Any? get() = data[SymbolLinksObjectProperty.bindingElement] as Any?
  override val cjsExportMerged: Symbol? get() = data[SymbolLinksObjectProperty.cjsExportMerged] as Symbol?
  override val constEnumReferenced: Boolean? get() = data[SymbolLinksObjectProperty.constEnumReferenced] as Boolean?
  override val containingType: UnionOrIntersectionType? get() = data[SymbolLinksObjectProperty.containingType] as UnionOrIntersectionType?
  override val declaredType: Type? get() = data[SymbolLinksObjectProperty.declaredType] as Type?
  override val deferralConstituents: List<Type>? get() = data[SymbolLinksObjectProperty.deferralConstituents] as MutableList<Type>?
  override val deferralParent: Type? get() = data[SymbolLinksObjectProperty.deferralParent] as Type?
  override val deferralWriteConstituents: List<Type>? get() = data[SymbolLinksObjectProperty.deferralWriteConstituents] as MutableList<Type>?
  override val enumKind: Any? get() = data[SymbolLinksObjectProperty.enumKind] as Any?
  override val exportsChecked: Boolean? get() = data[SymbolLinksObjectProperty.exportsChecked] as Boolean?
  override val exportsSomeValue: Boolean? get() = data[SymbolLinksObjectProperty.exportsSomeValue] as Boolean?
  override val extendedContainers: List<Symbol>? get() = data[SymbolLinksObjectProperty.extendedContainers] as MutableList<Symbol>?
  override val extendedContainersByFile: Map<Int, List<Symbol>>? get() = data[SymbolLinksObjectProperty.extendedContainersByFile] as Map<Int, List<Symbol>>?
  override val filteredIndexSymbolCache: Map<String, Symbol>? get() = data[SymbolLinksObjectProperty.filteredIndexSymbolCache] as Map<String, Symbol>?
  override val immediateTarget: Symbol? get() = data[SymbolLinksObjectProperty.immediateTarget] as Symbol?
  override val inferredClassSymbol: Map<Int, TransientSymbol>? get() = data[SymbolLinksObjectProperty.inferredClassSymbol] as Map<Int, TransientSymbol>?
  override val instantiations: Map<String, Type>? get() = data[SymbolLinksObjectProperty.instantiations] as Map<String, Type>?
  override val isConstructorDeclaredProperty: Boolean? get() = data[SymbolLinksObjectProperty.isConstructorDeclaredProperty] as Boolean?
  override val isDeclarationWithCollidingName: Boolean? get() = data[SymbolLinksObjectProperty.isDeclarationWithCollidingName] as Boolean?
  override val isDiscriminantProperty: Boolean? get() = data[SymbolLinksObjectProperty.isDiscriminantProperty] as Boolean?
  override val lateSymbol: Symbol? get() = data[SymbolLinksObjectProperty.lateSymbol] as Symbol?
  override val leftSpread: Symbol? get() = data[SymbolLinksObjectProperty.leftSpread] as Symbol?
  override val mapper: Any? get() = data[SymbolLinksObjectProperty.mapper] as Any?
  override val nameType: Type? get() = data[SymbolLinksObjectProperty.nameType] as Type?
  override val originatingImport: Node? get() = data[SymbolLinksObjectProperty.originatingImport] as Node?
  override val outerTypeParameters: List<TypeParameter>? get() = data[SymbolLinksObjectProperty.outerTypeParameters] as MutableList<TypeParameter>?
  override val referenced: Boolean? get() = data[SymbolLinksObjectProperty.referenced] as Boolean?
  override val resolvedExports: Map<String, Symbol>? get() = data[SymbolLinksObjectProperty.resolvedExports] as MutableMap<String, Symbol>?
  override val resolvedMembers: Map<String, Symbol>? get() = data[SymbolLinksObjectProperty.resolvedMembers] as MutableMap<String, Symbol>?
  override val rightSpread: Symbol? get() = data[SymbolLinksObjectProperty.rightSpread] as Symbol?
  override val specifierCache: Map<Any, String>? get() = data[SymbolLinksObjectProperty.specifierCache] as Map<Any, String>?
  override val syntheticOrigin: Symbol? get() = data[SymbolLinksObjectProperty.syntheticOrigin] as Symbol?
  override val target: Symbol? get() = data[SymbolLinksObjectProperty.target] as Symbol?
  override val tupleLabelDeclaration: Node? get() = data[SymbolLinksObjectProperty.tupleLabelDeclaration] as Node?
  override val type: Type? get() = data[SymbolLinksObjectProperty.type] as Type?
  override val typeOnlyDeclaration: Any? get() = data[SymbolLinksObjectProperty.typeOnlyDeclaration] as Any?
  override val typeOnlyExportStarMap: Map<String, Any?>? get() = data[SymbolLinksObjectProperty.typeOnlyExportStarMap] as MutableMap<String, Any?>?
  override val typeOnlyExportStarName: String? get() = data[SymbolLinksObjectProperty.typeOnlyExportStarName] as String?
  override val typeParameters: List<TypeParameter>? get() = data[SymbolLinksObjectProperty.typeParameters] as MutableList<TypeParameter>?
  override val typeParametersChecked: Boolean? get() = data[SymbolLinksObjectProperty.typeParametersChecked] as Boolean?
  override val uniqueESSymbolType: Type? get() = data[SymbolLinksObjectProperty.uniqueESSymbolType] as Type?
  override val variances: List<Any?>? get() = data[SymbolLinksObjectProperty.variances] as MutableList<Any?>?
  override val writeType: Type? get() = data[SymbolLinksObjectProperty.writeType] as Type?
}
