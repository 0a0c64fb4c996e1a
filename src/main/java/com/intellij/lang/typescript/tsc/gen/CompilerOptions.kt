/*
 * Mutable set of TypeScript compiler options with one nullable property per option, so an option
 * can hold no value at all, which is distinct from false, 0 or an empty list. Flags are Boolean,
 * paths and names are String, multi-valued options are List<String>, and enum-like options such as
 * target, module, moduleResolution, jsx, newLine, moduleDetection and importsNotUsedAsValues are
 * Int codes. configFile is the only read-only member and is untyped; callers can assign every
 * other property.
 */
package com.intellij.lang.typescript.tsc.gen

/**
 * Silences the redundant-nullable-return-type inspection across this interface, whose properties
 * are all declared nullable.
 */
@Suppress("RedundantNullableReturnType")
interface CompilerOptions {
  var all: Boolean?
  var allowImportingTsExtensions: Boolean?
  var allowJs: Boolean?
  var allowNonTsExtensions: Boolean?
  var allowArbitraryExtensions: Boolean?
  var allowSyntheticDefaultImports: Boolean?
  var allowUmdGlobalAccess: Boolean?
  var allowUnreachableCode: Boolean?
  var allowUnusedLabels: Boolean?
  var alwaysStrict: Boolean?
  var baseUrl: String?
  var build: Boolean?
  var charset: String?
  var checkJs: Boolean?
  var configFilePath: String?
  val configFile: Any?
  var customConditions: List<String>?
  var declaration: Boolean?
  var declarationMap: Boolean?
  var emitDeclarationOnly: Boolean?
  var declarationDir: String?
  var diagnostics: Boolean?
  var extendedDiagnostics: Boolean?
  var disableSizeLimit: Boolean?
  var disableSourceOfProjectReferenceRedirect: Boolean?
  var disableSolutionSearching: Boolean?
  var disableReferencedProjectLoad: Boolean?
  var downlevelIteration: Boolean?
  var emitBOM: Boolean?
  var emitDecoratorMetadata: Boolean?
  var exactOptionalPropertyTypes: Boolean?
  var experimentalDecorators: Boolean?
  var forceConsistentCasingInFileNames: Boolean?
  var generateCpuProfile: String?
  var generateTrace: String?
  var help: Boolean?
  var ignoreDeprecations: String?
  var importHelpers: Boolean?
  var importsNotUsedAsValues: Int?
  var init: Boolean?
  var inlineSourceMap: Boolean?
  var inlineSources: Boolean?
  var isolatedModules: Boolean?
  var jsx: Int?
  var keyofStringsOnly: Boolean?
  var lib: List<String>?
  var listEmittedFiles: Boolean?
  var listFiles: Boolean?
  var explainFiles: Boolean?
  var listFilesOnly: Boolean?
  var locale: String?
  var mapRoot: String?
  var maxNodeModuleJsDepth: Int?
  var module: Int?
  var moduleResolution: Int?
  var moduleSuffixes: List<String>?
  var moduleDetection: Int?
  var newLine: Int?
  var noEmit: Boolean?
  var noEmitForJsFiles: Boolean?
  var noEmitHelpers: Boolean?
  var noEmitOnError: Boolean?
  var noErrorTruncation: Boolean?
  var noFallthroughCasesInSwitch: Boolean?
  var noImplicitAny: Boolean?
  var noImplicitReturns: Boolean?
  var noImplicitThis: Boolean?
  var noStrictGenericChecks: Boolean?
  var noUnusedLocals: Boolean?
  var noUnusedParameters: Boolean?
  var noImplicitUseStrict: Boolean?
  var noPropertyAccessFromIndexSignature: Boolean?
  var assumeChangesOnlyAffectDirectDependencies: Boolean?
  var noLib: Boolean?
  var noResolve: Boolean?
  var noDtsResolution: Boolean?
  var noUncheckedIndexedAccess: Boolean?
  var out: String?
  var outDir: String?
  var outFile: String?
  var paths: Map<String, List<String>>?
  var pathsBasePath: String?
  var plugins: List<PluginImport>?
  var preserveConstEnums: Boolean?
  var noImplicitOverride: Boolean?
  var preserveSymlinks: Boolean?
  var preserveValueImports: Boolean?
  var preserveWatchOutput: Boolean?
  var project: String?
  var pretty: Boolean?
  var reactNamespace: String?
  var jsxFactory: String?
  var jsxFragmentFactory: String?
  var jsxImportSource: String?
  var composite: Boolean?
  var incremental: Boolean?
  var tsBuildInfoFile: String?
  var removeComments: Boolean?
  var resolvePackageJsonExports: Boolean?
  var resolvePackageJsonImports: Boolean?
  var rootDir: String?
  var rootDirs: List<String>?
  var skipLibCheck: Boolean?
  var skipDefaultLibCheck: Boolean?
  var sourceMap: Boolean?
  var sourceRoot: String?
  var strict: Boolean?
  var strictFunctionTypes: Boolean?
  var strictBindCallApply: Boolean?
  var strictNullChecks: Boolean?
  var strictPropertyInitialization: Boolean?
  var stripInternal: Boolean?
  var suppressExcessPropertyErrors: Boolean?
  var suppressImplicitAnyIndexErrors: Boolean?
  var suppressOutputPathCheck: Boolean?
  var target: Int?
  var traceResolution: Boolean?
  var useUnknownInCatchVariables: Boolean?
  var resolveJsonModule: Boolean?
  var types: List<String>?
  var typeRoots: List<String>?
  var verbatimModuleSyntax: Boolean?
  var version: Boolean?
  var watch: Boolean?
  var esModuleInterop: Boolean?
  var showConfig: Boolean?
  var useDefineForClassFields: Boolean?
}
