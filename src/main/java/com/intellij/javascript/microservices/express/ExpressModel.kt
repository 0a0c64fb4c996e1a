/*
 * Collects Express route registrations from the project's JavaScript and TypeScript files. String
 * literals flagged by the framework markers index are kept when the call around them is a
 * route-registering method. Each one becomes a mapping that points back at the literal. A
 * mapping's parent chain comes from resolving the router object the call is made on, then
 * searching other files for a `use(...)` call that mounts it; that call's first literal argument
 * becomes the parent, recursively. The full list is cached per project, and each public entry
 * point first checks that some package.json depends on express.
 */
package com.intellij.javascript.microservices.express

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.stubs.JSFrameworkMarkersIndex
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.microservices.url.UrlConstants
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.parentOfTypes
import com.intellij.util.Query

internal object ExpressModel {
  /**
   * Only calls with these exact lowercase names count. A literal passed to `use` is never a route
   * itself; getParent only reads it as a parent mapping.
   */
  const val USE_REGISTRATION = "use"
  internal val MAPPING_REGISTRATION_METHODS = listOf("all",
                                                     "get", "post", "put", "delete", "patch", "options", "head",
                                                     "route")

  /**
   * True when at least one valid package.json lists express in any dependency section. With no
   * package.json files the result is false, and the lookups below return empty.
   */
  internal fun hasExpressJs(project: Project): Boolean {
    val packageJsonFileManager = PackageJsonFileManager.getInstance(project)
    return packageJsonFileManager.validPackageJsonFiles.any { PackageJsonData.getOrCreate(it).containsOneOfDependencyOfAnyType("express") }
  }

  /**
   * Returns each file that holds at least one mapping, once, keeping only files whose virtual file
   * lies in the scope. Mappings whose pointer has lost its file, or whose file has no virtual
   * file, are skipped.
   */
  internal fun getEndpointGroups(project: Project, scope: GlobalSearchScope): Collection<PsiFile> {
    if (hasExpressJs(project).not()) return emptyList()
    return getEndpointsCached(project)
      .mapNotNull { mapping ->
        val containingFile = mapping.pointer.containingFile
        containingFile?.takeIf { file -> file.virtualFile?.let { scope.contains(it) } == true }
      }
      .distinct()
  }

  internal fun getEndpoints(project: Project): Collection<ExpressMapping> {
    if (hasExpressJs(project).not()) return emptyList()
    return getEndpointsCached(project)
  }

  /**
   * Compares the pointer's file with the given file by equality, so only mappings in that same PSI
   * file are returned.
   */
  internal fun getEndpoints(project: Project, file: PsiFile): Collection<ExpressMapping> {
    if (hasExpressJs(project).not()) return emptyList()
    return getEndpointsCached(project).filter { mapping -> mapping.pointer.containingFile == file }
  }

  /**
   * Walks outward through the calls enclosing the literal and collects their uppercased names when
   * they are HTTP methods. For `router.route('/x').get(h)` the literal sits in the route call, and
   * ROUTE is not an HTTP method. The next enclosing call is get, so the result is {GET}. An empty
   * set means no enclosing router call named an HTTP method.
   */
  internal fun getMappingMethods(mapping: ExpressMapping): Set<String> {
    val methods = mutableSetOf<String>()
    var callExpression = findCall(mapping.pointer.element)
    while (callExpression != null) {
      // Stops at the first enclosing call not made on a router reference, such as a wrapping
      // function call, so names of unrelated outer calls are not collected.
      findRouterObject(callExpression) ?: break
      val methodText = (callExpression.methodExpression as? JSReferenceExpression)?.referenceName?.uppercase()
      if (methodText != null && UrlConstants.HTTP_METHODS.contains(methodText)) {
        methods.add(methodText)
      }
      // parentOfTypes skips the element itself, so this moves to the next call further out.
      callExpression = findCall(callExpression)
    }
    return methods
  }

  private fun getEndpointsCached(project: Project): Collection<ExpressMapping> {
    // One cached list per project, rebuilt after any JavaScript PSI change or indexing state change; the express dependency
    // check stays outside the cache and runs on every call.
    return CachedValuesManager.getManager(project).getCachedValue(project) {
      CachedValueProvider.Result.create(
        getMappings(project),
        PsiManager.getInstance(project).modificationTracker.forLanguage(JavascriptLanguage.INSTANCE),
        DumbService.getInstance(project).modificationTracker
      )
    }
  }

  private fun getMappings(project: Project): Collection<ExpressMapping> {
    return getLiterals(project)
      .mapNotNull { literalExpression -> createExpressMapping(literalExpression) }
  }

  /**
   * Any indexed literal whose enclosing call is not one of the registration methods yields null,
   * so getMappings drops it.
   */
  private fun createExpressMapping(literalExpression: JSLiteralExpression): ExpressMapping? {
    if (!isRouteRegistration(literalExpression)) return null
    val expressLiteralPointer = SmartPointerManager.createPointer(literalExpression)
    return ExpressMapping(expressLiteralPointer, getParent(literalExpression))
  }

  /**
   * Builds the chain of mounting points for a route. With `router.get('/a')` in one file and
   * `app.use('/api', router)` in another, '/api' becomes the parent, and the search repeats for
   * whatever `app` resolves to. Returns null when the router does not resolve to a variable or is
   * never mounted elsewhere.
   */
  private fun getParent(jsExpression: JSExpression): ExpressMapping? {
    val routerObject = findRouterObject(jsExpression) ?: return null
    val assignedRouter = findRouterDeclaration(routerObject) ?: return null
    val usageOfRouter = findRouterProjectUsages(assignedRouter, routerObject.project)
      .filtering { it is JSReferenceExpression && it.containingFile != assignedRouter.containingFile && isInUseExpression(it) }
      .findFirst() ?: return null
    val use = findCall(usageOfRouter as? JSReferenceExpression)
    // Only a string-literal first argument to `use` forms a parent. A mount such as
    // `app.use(router)` ends the chain with null.
    val parentExpressLiteral = use?.arguments?.get(0) as? JSLiteralExpression ?: return null
    val pointer = SmartPointerManager.createPointer(parentExpressLiteral)
    return ExpressMapping(pointer, getParent(parentExpressLiteral))
  }

  private fun getLiterals(project: Project): Collection<JSLiteralExpression> {
    // While indexes are unavailable no literals are returned. The cached value depends on the
    // dumb-mode tracker, so this empty result is replaced once indexing ends.
    if (DumbService.isDumb(project)) return emptySet()
    return JSFrameworkMarkersIndex.getElements("Express", JSLiteralExpression::class.java, project, getJsSearchScope(project))
  }

  private fun findCall(element: PsiElement?): JSCallExpression? {
    if (element == null) return null
    return element.parentOfTypes(JSCallExpression::class)
  }

  private fun findRouterProjectUsages(routerDeclaration: JSVariable, project: Project): Query<PsiReference> {
    return ReferencesSearch.search(routerDeclaration, getJsSearchScope(project))
  }

  private fun getJsSearchScope(project: Project): GlobalSearchScope {
    return GlobalSearchScope.getScopeRestrictedByFileTypes(
      GlobalSearchScope.allScope(project),
      JavaScriptFileType.INSTANCE, TypeScriptFileType.INSTANCE
    )
  }

  private fun findRouterDeclaration(jsExpression: JSExpression): JSVariable? {
    val reference = jsExpression as? JSReferenceExpression ?: return null
    val routerDeclaration = reference.resolve() as? JSVariable ?: return null
    return JSStubBasedPsiTreeUtil.calculateMeaningfulElement(routerDeclaration.originalElement) as? JSVariable
  }

  private fun isRouteRegistration(jsExpression: JSExpression): Boolean {
    return getCallName(jsExpression) in MAPPING_REGISTRATION_METHODS
  }

  private fun isInUseExpression(jsExpression: JSExpression): Boolean {
    return getCallName(jsExpression) == USE_REGISTRATION
  }

  /**
   * Gives the method name of the nearest enclosing call, e.g. 'get' for a literal in
   * `router.get('/a', h)`. It is null when there is no enclosing call or the callee is not a
   * reference expression.
   */
  private fun getCallName(literalExpression: JSExpression): String? {
    val call = findCall(literalExpression)
    val callExpression = call?.methodExpression as? JSReferenceExpression ?: return null
    return callExpression.referenceName
  }

  private fun findRouterObject(jsExpression: JSExpression): JSReferenceExpression? {
    // Accepts either a call or an expression inside one, so getMappingMethods can pass the call it
    // is visiting while other callers pass literals.
    val callExpression = if (jsExpression is JSCallExpression) jsExpression else findCall(jsExpression)
    var routerObject = (callExpression?.methodExpression as? JSReferenceExpression)?.qualifier
    // walk through chained calls like router.route(...).get(...) down to the router reference
    while (routerObject !is JSReferenceExpression?) {
      val calleeExpression = (routerObject as? JSCallExpression)?.methodExpression as? JSReferenceExpression ?: break
      routerObject = calleeExpression.qualifier
    }
    // If the walk breaks on a qualifier that is neither a reference nor a call, null is returned.
    // A bare call like `get('/a')` has no qualifier and also gives null.
    return routerObject as? JSReferenceExpression
  }
}
