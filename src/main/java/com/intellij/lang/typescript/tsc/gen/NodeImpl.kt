/*
 * Presents a TypeScript source-file node, held as an EnumMap keyed by NodeObjectProperty, as typed
 * read-only properties of the Declaration, LocalsContainer, NamedDeclaration, Node, SourceFile and
 * Statement interfaces at once. Every getter looks up its key in the map given to NodeBase and
 * casts the value there, with no caching or defaults. Each read therefore reflects the map's
 * current contents. Instances come from NodeObjectFactory.createObject.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

/**
 * A single object answers for all six interfaces, so one held as Node can be cast to SourceFile to
 * read file fields. The map must already hold a non-null value for every key behind a non-null
 * property.
 */
class NodeImpl(data: EnumMap<NodeObjectProperty, Any?>) : NodeBase(data), Declaration, LocalsContainer, NamedDeclaration, Node, SourceFile, Statement {

  /**
   * A non-null cast like this throws when the key is absent or mapped to null, because EnumMap.get
   * returns null in both cases. The brand properties therefore need a real stored value even if
   * callers never inspect it.
   */
  override val _declarationBrand: Any
    get() {
      return data[NodeObjectProperty._declarationBrand] as Any
    }
  override val _localsContainerBrand: Any
    get() {
      return data[NodeObjectProperty._localsContainerBrand] as Any
    }
  override val _statementBrand: Any
    get() {
      return data[NodeObjectProperty._statementBrand] as Any
    }
  /**
   * A nullable list cast yields null for an absent key instead of throwing, so callers must handle
   * null separately from an empty list.
   */
  override val additionalSyntacticDiagnostics: MutableList<Any>?
    get() {
      return data[NodeObjectProperty.additionalSyntacticDiagnostics] as MutableList<Any>?
    }
  /**
   * The cast checks only that the value is a List; the String element type is erased. A list
   * holding other values passes here and throws ClassCastException later, where an element is used
   * as a String.
   */
  override val ambientModuleNames: MutableList<String>
    get() {
      return data[NodeObjectProperty.ambientModuleNames] as MutableList<String>
    }
  override val amdDependencies: MutableList<Any>
    get() {
      return data[NodeObjectProperty.amdDependencies] as MutableList<Any>
    }
  override val bindDiagnostics: MutableList<Any>
    get() {
      return data[NodeObjectProperty.bindDiagnostics] as MutableList<Any>
    }
  override val bindSuggestionDiagnostics: MutableList<Any>?
    get() {
      return data[NodeObjectProperty.bindSuggestionDiagnostics] as MutableList<Any>?
    }
  /**
   * Getters typed Any? apply no cast and return whatever is stored, including null for a key never
   * set.
   */
  override val checkJsDirective: Any?
    get() {
      return data[NodeObjectProperty.checkJsDirective]
    }
  override val classifiableNames: Any?
    get() {
      return data[NodeObjectProperty.classifiableNames]
    }
  override val commentDirectives: MutableList<Any>?
    get() {
      return data[NodeObjectProperty.commentDirectives] as MutableList<Any>?
    }
  override val commonJsModuleIndicator: Node?
    get() {
      return data[NodeObjectProperty.commonJsModuleIndicator] as Node?
    }
  override val endFlowNode: Any?
    get() {
      return data[NodeObjectProperty.endFlowNode]
    }
  override val endOfFileToken: Any
    get() {
      return data[NodeObjectProperty.endOfFileToken] as Any
    }
  override val exportedModulesFromDeclarationEmit: Any?
    get() {
      return data[NodeObjectProperty.exportedModulesFromDeclarationEmit]
    }
  override val externalModuleIndicator: Any?
    get() {
      return data[NodeObjectProperty.externalModuleIndicator]
    }
  override val fileName: String
    get() {
      return data[NodeObjectProperty.fileName] as String
    }
  override val hasNoDefaultLib: Boolean
    get() {
      return data[NodeObjectProperty.hasNoDefaultLib] as Boolean
    }
  /**
   * Casting with as Int needs a boxed Integer. A count stored as another numeric type, for example
   * 12L, throws ClassCastException here rather than being converted.
   */
  override val identifierCount: Int
    get() {
      return data[NodeObjectProperty.identifierCount] as Int
    }
  override val identifiers: Any
    get() {
      return data[NodeObjectProperty.identifiers] as Any
    }
  override val impliedNodeFormat: Any?
    get() {
      return data[NodeObjectProperty.impliedNodeFormat]
    }
  /**
   * The returned list is the same object held in the map, not a copy, so adding to it changes what
   * later reads of imports return.
   */
  override val imports: MutableList<Any>
    get() {
      return data[NodeObjectProperty.imports] as MutableList<Any>
    }
  override val isDeclarationFile: Boolean
    get() {
      return data[NodeObjectProperty.isDeclarationFile] as Boolean
    }
  override val jsDocDiagnostics: MutableList<Any>?
    get() {
      return data[NodeObjectProperty.jsDocDiagnostics] as MutableList<Any>?
    }
  override val jsGlobalAugmentations: MutableMap<String, Symbol>?
    get() {
      return data[NodeObjectProperty.jsGlobalAugmentations] as MutableMap<String, Symbol>?
    }
  override val kind: Int
    get() {
      return data[NodeObjectProperty.kind] as Int
    }
  override val languageVariant: Any
    get() {
      return data[NodeObjectProperty.languageVariant] as Any
    }
  override val languageVersion: Int
    get() {
      return data[NodeObjectProperty.languageVersion] as Int
    }
  override val libReferenceDirectives: MutableList<Any>
    get() {
      return data[NodeObjectProperty.libReferenceDirectives] as MutableList<Any>
    }
  /**
   * Elements are not checked by this cast. Each one must be an Integer, or reading it as Int fails
   * at the point of use.
   */
  override val lineMap: MutableList<Int>
    get() {
      return data[NodeObjectProperty.lineMap] as MutableList<Int>
    }
  override val localJsxFactory: Any?
    get() {
      return data[NodeObjectProperty.localJsxFactory]
    }
  override val localJsxFragmentFactory: Any?
    get() {
      return data[NodeObjectProperty.localJsxFragmentFactory]
    }
  override val localJsxFragmentNamespace: String?
    get() {
      return data[NodeObjectProperty.localJsxFragmentNamespace] as String?
    }
  override val localJsxNamespace: String?
    get() {
      return data[NodeObjectProperty.localJsxNamespace] as String?
    }
  override val localSymbol: Symbol?
    get() {
      return data[NodeObjectProperty.localSymbol] as Symbol?
    }
  override val locals: MutableMap<String, Symbol>?
    get() {
      return data[NodeObjectProperty.locals] as MutableMap<String, Symbol>?
    }
  override val moduleAugmentations: MutableList<Node>
    get() {
      return data[NodeObjectProperty.moduleAugmentations] as MutableList<Node>
    }
  override val moduleName: String?
    get() {
      return data[NodeObjectProperty.moduleName] as String?
    }
  /**
   * This property alone reads the key NAME rather than a key spelled like the property, so that
   * enum entry must be kept when keys are renamed. No cast is applied.
   */
  override val name: Any?
    get() {
      return data[NodeObjectProperty.NAME]
    }
  override val nextContainer: Any?
    get() {
      return data[NodeObjectProperty.nextContainer]
    }
  override val nodeCount: Int
    get() {
      return data[NodeObjectProperty.nodeCount] as Int
    }
  override val originalFileName: String
    get() {
      return data[NodeObjectProperty.originalFileName] as String
    }
  override val packageJsonLocations: MutableList<String>?
    get() {
      return data[NodeObjectProperty.packageJsonLocations] as MutableList<String>?
    }
  override val packageJsonScope: Any?
    get() {
      return data[NodeObjectProperty.packageJsonScope]
    }
  override val parseDiagnostics: MutableList<Any>
    get() {
      return data[NodeObjectProperty.parseDiagnostics] as MutableList<Any>
    }
  override val path: Any
    get() {
      return data[NodeObjectProperty.path] as Any
    }
  override val patternAmbientModules: MutableList<Any>?
    get() {
      return data[NodeObjectProperty.patternAmbientModules] as MutableList<Any>?
    }
  override val pragmas: Any
    get() {
      return data[NodeObjectProperty.pragmas] as Any
    }
  override val redirectInfo: Any?
    get() {
      return data[NodeObjectProperty.redirectInfo]
    }
  override val referencedFiles: MutableList<Any>
    get() {
      return data[NodeObjectProperty.referencedFiles] as MutableList<Any>
    }
  override val renamedDependencies: Any?
    get() {
      return data[NodeObjectProperty.renamedDependencies]
    }
  override val resolvedModules: Any?
    get() {
      return data[NodeObjectProperty.resolvedModules]
    }
  override val resolvedPath: Any
    get() {
      return data[NodeObjectProperty.resolvedPath] as Any
    }
  override val resolvedTypeReferenceDirectiveNames: Any?
    get() {
      return data[NodeObjectProperty.resolvedTypeReferenceDirectiveNames]
    }
  override val scriptKind: Any
    get() {
      return data[NodeObjectProperty.scriptKind] as Any
    }
  /**
   * On the JVM this cast checks only that the value is a one-argument function. The SourceFile
   * parameter type is erased, so a function written for another argument type fails only when
   * invoked.
   */
  override val setExternalModuleIndicator: (file: SourceFile) -> Unit
    get() {
      return data[NodeObjectProperty.setExternalModuleIndicator] as (file: SourceFile) -> Unit
    }
  /**
   * Only the NodeArray type itself is checked here; the Statement elements inside are not
   * inspected.
   */
  override val statements: NodeArray<Statement>
    get() {
      return data[NodeObjectProperty.statements] as NodeArray<Statement>
    }
  /**
   * Unlike the nullable localSymbol, symbol is non-null, so reading it on a node whose map lacks a
   * symbol throws.
   */
  override val symbol: Symbol
    get() {
      return data[NodeObjectProperty.symbol] as Symbol
    }
  override val symbolCount: Int
    get() {
      return data[NodeObjectProperty.symbolCount] as Int
    }
  override val text: String
    get() {
      return data[NodeObjectProperty.text] as String
    }
  override val typeReferenceDirectives: MutableList<Any>
    get() {
      return data[NodeObjectProperty.typeReferenceDirectives] as MutableList<Any>
    }
  override val version: String
    get() {
      return data[NodeObjectProperty.version] as String
    }

}
