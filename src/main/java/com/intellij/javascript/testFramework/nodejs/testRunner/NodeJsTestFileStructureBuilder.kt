/*
 * Builds a tree of Node.js test-runner suites and specs from a JavaScript file's PSI. It first
 * scans the file's top-level require calls and ES imports of the test-runner module and records
 * which local bindings stand for the whole module and which for a single API method. If none are
 * found, the structure stays empty. Otherwise it walks call statements, resolves each call's
 * leftmost name to one of those bindings, and reads the property chain to tell a suite from a
 * spec, recursing into suite bodies. A spec whose callback takes a test-context parameter is
 * searched for subtests and becomes a suite when any are found.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.javascript.testFramework.AbstractTestFileStructureBuilder
import com.intellij.javascript.testFramework.util.JsPsiUtils
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDestructuringElement
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringParameter
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterListElement
import com.intellij.lang.javascript.psi.JSPrefixExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSStatementList
import com.intellij.lang.javascript.psi.JSTestFileType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement

internal class NodeJsTestFileStructureBuilder :
  AbstractTestFileStructureBuilder<NodeJsTestFileStructure>() {

  /**
   * Compared against the require argument or the unquoted `from` clause, so only this exact
   * specifier counts as an import of the runner.
   */
  private val NODE_JS_TEST_RUNNER_MODULE_NAME = "node:test"
  /**
   * Used when a call's first argument is not a string, template or reference, or when its pretty
   * text is null; for example `test(() => {})` gets this name.
   */
  private val DEFAULT_TEST_NODE_NAME = "<anonymous>"
  /**
   * Property of the test context whose call starts a subtest, reached either as `t.test(...)` or
   * through a destructured `{ test }` parameter.
   */
  private val TEST_CONTEXT_SUB_TEST_METHOD_NAME = "test"

  override fun getJsTestFileType(): JSTestFileType = JSTestFileType.NODE_JS_TEST_RUNNER

  /**
   * Import discovery must finish before the walk, because every call is matched by resolving its
   * leftmost name to a recorded import element.
   */
  override fun buildTestFileStructure(jsFile: JSFile): NodeJsTestFileStructure {
    val structure = NodeJsTestFileStructure(jsFile)
    if (DialectDetector.isTypeScript(jsFile)) {
      // TypeScript files are not analyzed
      return structure
    }
    val imports = findNodeTestModuleImports(jsFile)
    if (!imports.isEmpty()) {
      collectStructure(jsFile, jsFile, imports, structure)
      // `postProcess` runs only when at least one suite or spec was collected.
      if (!structure.isEmpty()) {
        structure.postProcess()
      }
    }
    return structure
  }

  /**
   * Handles basic top-level import cases only. More complex cases like dynamic module
   * loading or API methods resolved from non-top-level import of full module are ignored.
   */
  private fun findNodeTestModuleImports(jsFile: JSFile): NodeJsTestModuleImports {
    val imports = NodeJsTestModuleImports()

    // Only the file's direct statements are scanned, so requires or imports inside functions or
    // blocks are never recorded.
    for (element in jsFile.statements) {
      if (element is JSVarStatement) {
        for (declaration in element.declarations) {
          // This is null when the initializer is not a call or is not a require call; the
          // comparison then fails and the declaration is skipped.
          val packageName = (declaration.initializer as? JSCallExpression)?.let { CommonJSUtil.getModulePathIfRequireCall(it) }
          if (packageName != NODE_JS_TEST_RUNNER_MODULE_NAME) continue
          findNodeTestModuleCommonJsImports(declaration, imports)
        }
      } else if (element is ES6ImportDeclaration) {
        // The reference text still carries its quotes, so `'node:test'` is unquoted before the
        // comparison.
        val packageName = element.fromClause?.referenceText?.let { StringUtil.unquoteString(it) }
        if (packageName != NODE_JS_TEST_RUNNER_MODULE_NAME) continue
        findNodeTestModuleEsmImports(element, imports)
      }
    }
    return imports
  }

  private fun findNodeTestModuleCommonJsImports(
    declaration: JSInitializerOwner,
    imports: NodeJsTestModuleImports,
  ) {
    // `const { describe, it } = require(...)` records each destructured name separately, while
    // `const t = require(...)` records `t` as the whole module.
    if (declaration is JSDestructuringElement) {
      processCommonJsDestructuring(declaration, imports)
    } else if (declaration is JSVariable && declaration.initializer is JSCallExpression) {
      // variable is used as full tests module object
      imports.saveFullModule(declaration)
    }
  }

  private fun processCommonJsDestructuring(
    destructuringElement: JSDestructuringElement,
    imports: NodeJsTestModuleImports,
  ) {
    // With no destructuring target, nothing is recorded for this declaration.
    val children = destructuringElement.getTarget()?.getChildren() ?: return

    for (child in children) {
      // In a shorthand `{ it }`, the variable's own name is also the imported member name.
      if (child is JSDestructuringShorthandedProperty) {
        val property = child
        val shorthandedPropertyVar: JSVariable = property.getDestructuringElement() ?: continue
        val importedPartName = shorthandedPropertyVar.getName() ?: continue
        imports.tryToSaveApiMethodImport(shorthandedPropertyVar, importedPartName)
      } else if (child is JSDestructuringProperty) {
        val property = child
        val jsVar = property.getDestructuringElement()
        val importedEntityName = property.getName()
        if (!property.isRest && jsVar is JSVariable && importedEntityName != null) {
          imports.tryToSaveApiMethodImport(jsVar, importedEntityName)
        }
      }
    }
  }

  private fun findNodeTestModuleEsmImports(
    importDeclaration: ES6ImportDeclaration,
    imports: NodeJsTestModuleImports,
  ) {
    // The alias element, when present, is the key, because that is what local name resolution will
    // later return for uses of the imported name.
    for (specifier in importDeclaration.importSpecifiers) {
      if (specifier.isDefault()) {
        val alias = specifier.getAlias()
        imports.saveFullModule(alias ?: specifier)
      } else {
        val importedEntityName = specifier.referenceName
        if (importedEntityName != null) {
          val alias = specifier.getAlias()
          // Named specifiers whose names are not known API methods are dropped silently inside
          // `tryToSaveApiMethodImport`.
          imports.tryToSaveApiMethodImport(alias ?: specifier, importedEntityName)
        }
      }
    }
    // Every imported binding of the declaration is recorded as a handle to the whole module.
    for (binding in importDeclaration.importedBindings) {
      imports.saveFullModule(binding)
    }
  }

  /**
   * Called first on the file, then recursively on each suite callback's block with that suite as
   * `parentSuit`, so nesting in the tree follows nesting of calls in the source.
   */
  private fun collectStructure(
    jsFile: JSFile,
    statementList: JSStatementList,
    nodeJsTestModuleImports: NodeJsTestModuleImports,
    structure: NodeJsTestFileStructure,
    parentSuit: NodeJsTestStructureSuit? = null,
  ) {
    forEachCallReference(statementList) { refExpression, callExpression ->
      val callChainingStartRefExpression: JSReferenceExpression = findRefExprThatStartCallChaining(refExpression)
      // The leftmost part of the chain is qualified by something that is not a reference (for
      // example `getApi().test(...)`), so it cannot resolve to an import.
      if (callChainingStartRefExpression.qualifier != null) return@forEachCallReference

      // Resolution is done against the whole file, and a name that resolves to any element that is
      // not a recorded import is ignored.
      val njtmi: NodeJsTestModuleImport = findImportForReference(callChainingStartRefExpression, jsFile, nodeJsTestModuleImports) ?: return@forEachCallReference

      // A null result means the chain after the imported name is not a recognized call, such as an
      // unknown property or extra segments.
      val nodeApiMethod: NodeJsTestApiMethod = findFinalTestNodeApiMethod(refExpression, callChainingStartRefExpression, njtmi) ?: return@forEachCallReference

      val nameExpression = findNameExpression(callExpression)
      val name = resolveTestNodeName(nameExpression)
      val testBody = findTestNodeFn(callExpression)
      val fnBlock: JSStatementList? = testBody?.block
      // Only a describe call opens a suite and is walked recursively; every other recognized
      // method yields a spec.
      val structureElement: AbstractNodeJsTestStructureElement = if (nodeApiMethod == NodeJsTestApiMethod.DESCRIBE) {
        val suit = NodeJsTestStructureSuit(callExpression, refExpression, nameExpression, name, parentSuit)
        if (fnBlock != null) {
          collectStructure(jsFile, fnBlock, nodeJsTestModuleImports, structure, suit)
        }
        suit
      } else {
        val spec = NodeJsTestStructureSpec(callExpression, refExpression, nameExpression, name, parentSuit)
        if (testBody != null && fnBlock != null) {
          val testContextParameter = findTestContextParameter(testBody)
          if (testContextParameter != null) {
            // May return a suite converted from `spec` if subtests are found; otherwise it returns
            // `spec` itself.
            collectSubTests(fnBlock, testBody, testContextParameter, spec)
          } else {
            spec
          }
        } else {
          spec
        }
      }

      // Top-level elements go to the file structure, and nested ones go to their enclosing suite.
      if (parentSuit != null) {
        parentSuit.addChild(structureElement)
      } else {
        structure.addChild(structureElement)
      }
    }
  }

  /**
   * Returns `spec` unchanged when no subtest call is found, otherwise a suite converted from it
   * that holds the subtests; recursion handles subtests of subtests.
   */
  private fun collectSubTests(
    statementList: JSStatementList,
    testFnExpression: JSExpression,
    testContextReference: NodeJsTestContextReference,
    spec: NodeJsTestStructureSpec,
  ): AbstractNodeJsTestStructureElement {
    // Created lazily on the first subtest, so a test without subtests stays a spec and
    // `convertToSuit` runs at most once per call.
    var suit: NodeJsTestStructureSuit? = null
    forEachCallReference(statementList) { refExpression: JSReferenceExpression, callExpression: JSCallExpression ->
      val callChainingStartRefExpression = findRefExprThatStartCallChaining(refExpression)
      if (callChainingStartRefExpression.qualifier != null) return@forEachCallReference

      // Resolution is scoped to the test function so that a use of its parameter resolves to that
      // parameter element.
      val initializer = findRefInitializer(callChainingStartRefExpression, testFnExpression)
      val subTestCallReference = findSubtestCallReference(callChainingStartRefExpression, initializer, testContextReference)
      // The subtest reference must be the last segment of its chain or be followed by exactly one
      // mode property.
      if (subTestCallReference != null && isCorrectModeApiCall(getNextCalledProp(subTestCallReference))) {
        var structureElement: AbstractNodeJsTestStructureElement
        val currentSuit = suit ?: NodeJsTestStructureSpec.convertToSuit(spec).also { suit = it }
        val nameExpression = findNameExpression(callExpression)
        val name = resolveTestNodeName(nameExpression)

        val subTest = NodeJsTestStructureSpec(callExpression, refExpression, nameExpression, name, currentSuit)
        structureElement = subTest

        val testBody = findTestNodeFn(callExpression)
        val fnBlock = testBody?.block
        if (testBody != null && fnBlock != null) {
          val subTestContextParameter = findTestContextParameter(testBody)
          if (subTestContextParameter != null) {
            // A subtest with its own context parameter may itself become a suite holding its
            // nested subtests.
            structureElement = collectSubTests(fnBlock, testBody, subTestContextParameter, subTest)
          }
        }

        // `suit` is always non-null here, since it was set just above.
        suit?.addChild(structureElement)
      }
    }
    return suit ?: spec
  }

  /**
   * Returns the reference whose following property decides the mode. For a destructured `{ test
   * }`, that is the chain start itself; for a full context `t`, it is the `t.test` reference.
   */
  private fun findSubtestCallReference(
    callChainingStartRefExpression: JSReferenceExpression,
    initializer: PsiElement?,
    testContextReference: NodeJsTestContextReference,
  ): JSReferenceExpression? {
    if (initializer == null) return null
    if (testContextReference.testInitializer == initializer) {
      // fn(({ test }) => test('...', () => {}))
      return callChainingStartRefExpression
    } else if (testContextReference.fullContext == initializer) {
      // fn(t => t.test('...', () => {}))
      val propCall = getNextCalledProp(callChainingStartRefExpression)
      if (propCall != null && propCall.first == TEST_CONTEXT_SUB_TEST_METHOD_NAME) {
        return propCall.second
      }
    }
    return null
  }

  /**
   * A reference without a name resolves to nothing.
   */
  private fun findRefInitializer(refExpression: JSReferenceExpression, context: PsiElement): PsiElement? {
    val name = refExpression.referenceName
    return if (name != null) JSStubBasedPsiTreeUtil.resolveLocally(name, context) else null
  }

  /**
   * Only the first parameter can be the context. A plain parameter exposes the whole context,
   * while an object destructuring exposes only the member named `test`, whether it is written
   * shorthand or renamed.
   */
  private fun findTestContextParameter(testBody: JSFunctionExpression): NodeJsTestContextReference? {
    if (testBody.parameters.isEmpty()) return null

    val textContextParameter: JSParameterListElement = testBody.getParameters()[0]
    if (textContextParameter is JSParameter) {
      // cases like: 'it("some test", t => { t.test("nested sub-test", () => {}) })
      return NodeJsTestContextReference(fullContext = textContextParameter)
    } else if (textContextParameter is JSDestructuringParameter) {
      val target = textContextParameter.getTarget()
      if (target is JSDestructuringObject) {
        // cases like: 'it("some test", ({ test: suiteOrSpec }) => { suiteOrSpec("some sub test") })
        for (property in target.properties) {
          if (property is JSDestructuringShorthandedProperty) {
            val initializer = property.getDestructuringElement()
            if (initializer?.name == TEST_CONTEXT_SUB_TEST_METHOD_NAME) {
              // The first matching property wins; any later properties are not inspected.
              return NodeJsTestContextReference(testInitializer = initializer)
            }
          } else if (!property.isRest && property.name == TEST_CONTEXT_SUB_TEST_METHOD_NAME) {
            val initializer = property.getDestructuringElement() as? JSInitializerOwner
            if (initializer != null) {
              return NodeJsTestContextReference(testInitializer = initializer)
            }
          }
        }
      }
    }
    return null
  }

  /**
   * Returns the first function expression among the first three arguments. For example, `test('a',
   * {}, () => {})` finds it at index 2, and a function passed fourth is ignored.
   */
  private fun findTestNodeFn(testNodeCall: JSCallExpression): JSFunctionExpression? {
    testNodeCall.argumentList?.arguments?.let { arguments ->
      for ((index, arg) in arguments.withIndex()) {
        if (index == 3) {
          // node test signature: [name], [options], fn
          break
        }
        if (arg is JSFunctionExpression) {
          return arg
        }
      }
    }
    return null
  }

  private fun findFinalTestNodeApiMethod(
    initialCallRef: JSReferenceExpression,
    callChainingStartRef: JSReferenceExpression,
    njtmi: NodeJsTestModuleImport,
  ): NodeJsTestApiMethod? {
    // A whole-module binding `t` is treated as the test method, so `t(...)` is a spec and
    // `t.describe(...)` is looked up through the module's method names.
    val importedApiMethod = if (njtmi.kind == NodeJsTestModuleImport.Kind.FULL_MODULE) NodeJsTestApiMethod.TEST else njtmi.apiMethod
    if (initialCallRef == callChainingStartRef) {
      return importedApiMethod
    }
    var suggestedMethod: NodeJsTestApiMethod = importedApiMethod
    var currentRef = callChainingStartRef
    // Trace for `test.describe('x', fn)` with `test` imported: the next property `describe` maps
    // to DESCRIBE, and because `test.describe` is directly called, DESCRIBE is returned.
    if (importedApiMethod == NodeJsTestApiMethod.TEST) {
      val propCalledAfterTest = getNextCalledProp(callChainingStartRef) ?: return null

      val apiMethodCalledFromTestMethod: NodeJsTestApiMethod? = NodeJsTestApiMethod.BY_NAME_IN_MODULE.get(propCalledAfterTest.first)
      if (apiMethodCalledFromTestMethod != null) {
        suggestedMethod = apiMethodCalledFromTestMethod
        currentRef = propCalledAfterTest.second
        if (currentRef.getParent() !is JSReferenceExpression) {
          return suggestedMethod
        }
      }
    }
    // In every other case, exactly one trailing mode property is allowed. For example,
    // `describe.M(...)` is accepted only if `M` is a mode name and nothing follows it.
    val testModeProp = getNextCalledProp(currentRef)
    return if (testModeProp != null && isCorrectModeApiCall(testModeProp)) suggestedMethod else null
  }

  /**
   * Null means no further property, which is accepted; a present property must be a mode name and
   * must end the chain.
   */
  private fun isCorrectModeApiCall(testModeProp: Pair<String, JSReferenceExpression>?): Boolean {
    return testModeProp == null ||
           (NodeJsTestMode.BY_NAME_IN_MODULE.containsKey(testModeProp.first) && getNextCalledProp(testModeProp.second) == null)
  }

  /**
   * For `a` in `a.b`, the parent reference `a.b` is the next segment; null when the parent is the
   * call itself or when the segment has no name.
   */
  private fun getNextCalledProp(currentRef: JSReferenceExpression): Pair<String, JSReferenceExpression>? {
    val parent = currentRef.getParent()
    if (parent is JSReferenceExpression) {
      val methodName = parent.referenceName
      if (methodName != null) {
        return Pair(methodName, parent)
      }
    }
    return null
  }

  private fun isTestNodeNameExpression(possibleNameExpression: JSExpression?): Boolean {
    return possibleNameExpression is JSStringTemplateExpression ||
           possibleNameExpression is JSLiteralExpression ||
           possibleNameExpression is JSReferenceExpression
  }

  /**
   * Only the first argument is considered, so a name passed in any other position is not found.
   */
  private fun findNameExpression(callExpression: JSCallExpression): JSExpression? {
    val arguments = callExpression.argumentList?.arguments
    val possibleNameExpression = arguments?.firstOrNull()

    return if (isTestNodeNameExpression(possibleNameExpression)) possibleNameExpression else null
  }

  private fun resolveTestNodeName(nameExpression: JSExpression?): String {
    if (isTestNodeNameExpression(nameExpression)) {
      // When the pretty text is null, the default name is used instead.
      JsPsiUtils.getPrettyText(nameExpression)?.let { name ->
        return name
      }
    }
    return DEFAULT_TEST_NODE_NAME
  }

  /**
   * Only expression statements are visited, so calls whose results are assigned or returned are
   * skipped. One level of `await` is unwrapped, which makes `await t.test('a', fn)` count.
   */
  private fun forEachCallReference(statementList: JSStatementList, action: (JSReferenceExpression, JSCallExpression) -> Unit) {
    for (statement in statementList.statementListItems) {
      if (statement !is JSExpressionStatement) continue

      var expression: JSExpression? = statement.expression
      if (
        expression is JSPrefixExpression && expression.operationSign == JSTokenTypes.AWAIT_KEYWORD
      ) {
        expression = expression.expression
      }
      if (expression !is JSCallExpression) continue

      val referenceExpression = expression.methodExpression

      // Calls whose callee is not a reference, such as an immediately invoked function, are
      // skipped.
      if (referenceExpression is JSReferenceExpression) {
        val refExpression = referenceExpression
        action(refExpression, expression)
      }
    }
  }

  private fun findImportForReference(
    refExpression: JSReferenceExpression,
    context: PsiElement,
    nodeJsTestModuleImports: NodeJsTestModuleImports,
  ): NodeJsTestModuleImport? {
    val refInitializer = findRefInitializer(refExpression, context)
    return if (refInitializer != null) nodeJsTestModuleImports.get(refInitializer) else null
  }

  /**
   * Walks qualifiers while they are references, for example from `a.b.c` back to `a`.
   */
  private fun findRefExprThatStartCallChaining(reference: JSReferenceExpression): JSReferenceExpression {
    val qualifier = reference.getQualifier()
    return if (qualifier is JSReferenceExpression) findRefExprThatStartCallChaining(qualifier) else reference
  }

  /**
   * Each construction in this class sets exactly one of the two fields; `findSubtestCallReference`
   * compares each field by identity to a resolved element.
   */
  private class NodeJsTestContextReference(val fullContext: JSParameter? = null, val testInitializer: JSInitializerOwner? = null)

  /**
   * Imports are keyed by the PSI element that local resolution returns, so a later save for the
   * same element replaces the earlier one.
   */
  class NodeJsTestModuleImports {
    private val store: MutableMap<PsiElement, NodeJsTestModuleImport> = HashMap()

    fun tryToSaveApiMethodImport(initializer: PsiElement, importedEntityName: String) {
      // Names that do not map to a known API method are not stored.
      val apiMethod: NodeJsTestApiMethod? = NodeJsTestApiMethod.BY_NAME_IN_MODULE[importedEntityName]
      if (apiMethod != null) {
        store.put(initializer, NodeJsTestModuleImport(NodeJsTestModuleImport.Kind.API_METHOD, apiMethod))
      }
    }

    fun saveFullModule(initializer: PsiElement) {
      store.put(initializer, NodeJsTestModuleImport())
    }

    fun isEmpty(): Boolean {
      return store.isEmpty()
    }

    operator fun get(initializer: PsiElement): NodeJsTestModuleImport? {
      return store.get(initializer)
    }
  }

  /**
   * The defaults describe a whole-module handle; `apiMethod` is read only for API_METHOD imports,
   * because whole-module imports are treated as the test method when resolved.
   */
  class NodeJsTestModuleImport(val kind: Kind = Kind.FULL_MODULE, val apiMethod: NodeJsTestApiMethod = NodeJsTestApiMethod.TEST) {
    enum class Kind {
      API_METHOD,
      FULL_MODULE,
    }
  }

  companion object {
    /**
     * A single shared instance; the builder keeps no per-file state in fields, and all state is
     * passed through parameters.
     */
    @JvmStatic
    val instance: NodeJsTestFileStructureBuilder = NodeJsTestFileStructureBuilder()
  }
}
