package com.intellij.lang.ecmascript6.resolve;

import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExportScopeProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ES6 module helpers.
 */
public final class ES6PsiUtil {

  private ES6PsiUtil() {
  }

  /** A resolver of qualified names (a.b.c) as seen from the element. */
  public static @NotNull ES6QualifiedNameResolver createResolver(@NotNull PsiElement place) {
    return new ES6QualifiedNameResolver(place);
  }

  /**
   * The file of the element when it is an ES6 module (it imports or exports at its top level), else null.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return file;
      }
      // a declaration marked export (export function f, export const a = 1) makes the file a module too
      JSAttributeList attributeList = child instanceof JSPsiElementBase || child instanceof JSVarStatement
                                      ? PsiTreeUtil.getChildOfType(child, JSAttributeList.class) : null;
      if (attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null) {
        return file;
      }
    }
    return null;
  }

  /** The default export ({@code export default ...}) written at the top level of the module, else null. */
  public static @Nullable ES6ExportDefaultAssignment findDefaultExport(@Nullable PsiElement module) {
    if (module == null) return null;
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDefaultAssignment) return (ES6ExportDefaultAssignment)child;
    }
    return null;
  }

  /**
   * The declarations the name of an import or export specifier stands for: what the module named by its from clause exports
   * under the name, else what the references in it resolve to.
   */
  public static ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    ES6ImportExportDeclaration declaration = PsiTreeUtil.getParentOfType(specifier, ES6ImportExportDeclaration.class);
    ES6FromClause fromClause = declaration != null ? declaration.getFromClause() : null;
    String name = specifier.getDeclaredName();
    if (fromClause != null && name != null) return resolveSymbolInModules(name, specifier, fromClause.resolveReferencedElements());
    return PsiElementResolveResult.createResults(JSResolveResult.resolveChildReferences(specifier));
  }

  /**
   * The declarations the elements stand for, seen from the context: an import or export specifier gives way to what it resolves
   * to (followed through further specifiers), other elements stay as they are.
   */
  public static @NotNull java.util.Collection<PsiElement> expandElements(@NotNull PsiElement context,
                                                                          @NotNull java.util.Collection<? extends PsiElement> elements) {
    java.util.Set<PsiElement> result = new java.util.LinkedHashSet<>();
    java.util.Set<PsiElement> visited = new java.util.HashSet<>();
    java.util.Deque<PsiElement> toExpand = new java.util.ArrayDeque<>(elements);
    while (!toExpand.isEmpty()) {
      PsiElement element = toExpand.poll();
      if (!visited.add(element)) continue;
      if (element instanceof ES6ImportExportSpecifier specifier) {
        for (ResolveResult resolved : resolveSymbolForSpecifier(specifier)) {
          if (resolved.getElement() != null) toExpand.add(resolved.getElement());
        }
      }
      else {
        result.add(element);
      }
    }
    return result;
  }

  /** The declarations that the modules export under the name, seen from the context; see {@link #resolveSymbolInModule}. */
  public static ResolveResult @NotNull [] resolveSymbolInModules(@NotNull String name,
                                                                @NotNull PsiElement context,
                                                                @NotNull java.util.Collection<? extends PsiElement> modules) {
    List<ResolveResult> results = new ArrayList<>();
    Set<PsiElement> visited = new HashSet<>();
    for (PsiElement module : modules) {
      collectExportedSymbols(name, module, visited, results);
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * The declarations that the module exports under the name: an exported declaration of that name, the default export for
   * {@code default}, a local {@code export {a as name}}, and names re-exported from other modules ({@code export {a as name}
   * from "m"}, {@code export * from "m"}), followed into those modules.
   */
  public static ResolveResult @NotNull [] resolveSymbolInModule(@NotNull String name, @NotNull PsiElement context, @NotNull PsiElement module) {
    return resolveSymbolInModules(name, context, java.util.Collections.singletonList(module));
  }

  private static void collectExportedSymbols(@NotNull String name, @NotNull PsiElement module, @NotNull Set<PsiElement> visited,
                                             @NotNull List<ResolveResult> results) {
    if (!visited.add(module)) return;
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDefaultAssignment) {
        if ("default".equals(name)) results.add(new PsiElementResolveResult(child));
      }
      else if (child instanceof ES6ExportDeclaration declaration) {
        ES6ExportSpecifier[] specifiers = declaration.getExportSpecifiers();
        java.util.Collection<PsiElement> fromModules = declaration.getFromClause() != null
                                                       ? JSFileReferencesUtil.resolveModuleReferences(declaration.getFromClause())
                                                       : java.util.Collections.emptyList();
        if (declaration.isExportAll() && !"default".equals(name)) {
          for (PsiElement fromModule : fromModules) collectExportedSymbols(name, fromModule, visited, results);
        }
        for (ES6ExportSpecifier specifier : specifiers) {
          ES6ImportExportSpecifierAlias alias = specifier.getAlias();
          PsiElement aliasName = alias != null ? alias.getNameIdentifier() : null;
          String exportedName = aliasName != null ? aliasName.getText() : specifier.getDeclaredName();
          if (!name.equals(exportedName)) continue;
          if (declaration.getFromClause() != null) {
            String declaredName = specifier.getDeclaredName();
            if (declaredName == null || !visited.add(specifier)) continue;
            // a lookup under another name starts over on modules, keeping the specifiers followed so far
            Set<PsiElement> nextVisited = visited;
            if (!declaredName.equals(name)) {
              nextVisited = new HashSet<>();
              for (PsiElement element : visited) {
                if (element instanceof ES6ExportSpecifier) nextVisited.add(element);
              }
            }
            for (PsiElement fromModule : fromModules) collectExportedSymbols(declaredName, fromModule, nextVisited, results);
          }
          else {
            ResolveResult[] resolved = resolveSymbolForSpecifier(specifier);
            java.util.Collections.addAll(results, resolved.length > 0 ? resolved : resolveTopLevelDeclaration(specifier.getDeclaredName(), module));
          }
        }
      }
      else if (child instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          if (name.equals(variable.getName()) && variable instanceof JSPsiElementBase base && base.isExported()) results.add(new PsiElementResolveResult(variable));
        }
      }
      else if (child instanceof PsiNamedElement element && name.equals(element.getName()) && isExported(element)) {
        results.add(new PsiElementResolveResult(element));
      }
    }
  }

  /** The module's top-level declarations of the name, exported or not: what a local {@code export {name}} names. */
  private static ResolveResult @NotNull [] resolveTopLevelDeclaration(@Nullable String name, @NotNull PsiElement module) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiElement child = module.getFirstChild(); child != null && name != null; child = child.getNextSibling()) {
      if (child instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          if (name.equals(variable.getName())) results.add(new PsiElementResolveResult(variable));
        }
      }
      else if (child instanceof PsiNamedElement element && name.equals(element.getName())) {
        results.add(new PsiElementResolveResult(element));
      }
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** Whether the element is an await expression: a prefix expression whose operator is the await keyword. */
  /** The decorator @name or @name(...) in the element's attribute list or on the element itself; null where it has none. */
  public static @Nullable ES6Decorator findDecoratorByName(@NotNull JSAttributeListOwner owner, @NotNull String name) {
    JSAttributeList attributeList = owner.getAttributeList();
    for (PsiElement holder : attributeList != null ? new PsiElement[]{attributeList, owner} : new PsiElement[]{owner}) {
      for (ES6Decorator decorator : PsiTreeUtil.getChildrenOfTypeAsList(holder, ES6Decorator.class)) {
        JSExpression expression = decorator.getExpression();
        if (expression instanceof JSCallExpression) expression = ((JSCallExpression)expression).getMethodExpression();
        if (expression instanceof JSReferenceExpression && name.equals(((JSReferenceExpression)expression).getReferenceName())) {
          return decorator;
        }
      }
    }
    return null;
  }

  public static boolean isAwaitExpression(@Nullable PsiElement element) {
    if (!(element instanceof JSPrefixExpression)) return false;
    PsiElement operator = element.getFirstChild();
    return operator != null && operator.getNode().getElementType() == JSTokenTypes.AWAIT_KEYWORD;
  }

  /** Whether the element is a block of JavaScript embedded in another language's file (e.g. a script tag's content). */
  public static boolean isEmbeddedBlock(@Nullable PsiElement element) {
    return element instanceof JSEmbeddedContent;
  }

  /** Whether the element is an embedded block that is a module of its own: it imports or exports. */
  public static boolean isEmbeddedModule(@Nullable PsiElement element) {
    if (!isEmbeddedBlock(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) return true;
    }
    return false;
  }

  /**
   * The scope that exports made at the element belong to: the nearest context that provides an export scope, else the
   * enclosing embedded block or JavaScript file. Null when the chain of contexts ends without one.
   */
  public static @Nullable JSElement getNonStrictExportScope(@Nullable PsiElement element) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof JSExportScopeProvider) {
        return ((JSExportScopeProvider)context).getContextExportScope();
      }
      if (isEmbeddedBlock(context) || context instanceof PsiFile) {
        return context instanceof JSElement ? (JSElement)context : null;
      }
    }
    return null;
  }

  /**
   * Whether the declaration is marked {@code export}: as the declaration tells it, or for an interface, type alias, enum or
   * namespace (no JSPsiElementBase) by the export keyword in its attribute list.
   */
  public static boolean isExported(@Nullable PsiElement element) {
    if (element instanceof JSPsiElementBase) return ((JSPsiElementBase)element).isExported();
    JSAttributeList attributeList = element instanceof JSClass || element instanceof TypeScriptModule
                                    ? PsiTreeUtil.getChildOfType(element, JSAttributeList.class) : null;
    return attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null;
  }

  /** Whether the element is a declaration that an export can name: a variable, function, class, type or namespace. */
  public static boolean isElementCanBeExported(@Nullable PsiElement element) {
    return element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase && !(element instanceof com.intellij.lang.javascript.psi.JSParameter);
  }

  /** Whether exports made inside the element belong to it: a JavaScript file, an embedded block, a namespace or module. */
  public static boolean isExportScope(@Nullable PsiElement element) {
    return element instanceof JSFile || isEmbeddedBlock(element) || element instanceof TypeScriptModule;
  }

  /** The nearest export scope around the element (the element itself not counted); null where there is none. */
  public static @Nullable JSElement getExportScope(@Nullable PsiElement element) {
    if (element == null) return null;
    for (PsiElement context = element.getContext(); context != null; context = context.getContext()) {
      if (isExportScope(context) && context instanceof JSElement) return (JSElement)context;
    }
    return null;
  }

  /**
   * Whether the export scope is a module of its own: a file that imports or exports at its top level, or an ambient
   * module declared by name ({@code declare module "m"}).
   */
  public static boolean isExternalModule(@Nullable PsiElement scope) {
    if (scope instanceof TypeScriptModule) return ((TypeScriptModule)scope).getExternalModuleText() != null;
    return scope instanceof PsiFile && findExternalModule(scope) == scope;
  }

  /**
   * The module the element sits in: its embedded block when that imports or exports, else its file when that is an ES6
   * module; with ambient modules counted, also a {@code declare module "m"} around it. Null where there is none.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element, boolean withAmbientModules) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof TypeScriptModule) {
        if (withAmbientModules && isExternalModule(context)) return context;
      }
      else if (isEmbeddedBlock(context)) {
        return isEmbeddedModule(context) ? context : null;
      }
      else if (context instanceof PsiFile) {
        return findExternalModule(context);
      }
    }
    return null;
  }

  /** The nearest scope around the element (the element itself counted) that tells its module system; null where none does. */
  public static @Nullable JSModuleStatusOwner getModuleStatusOwner(@NotNull PsiElement element) {
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (context instanceof JSModuleStatusOwner) return (JSModuleStatusOwner)context;
    }
    return null;
  }

  /**
   * The module system of the element's code: ES6 inside an ES6 module, else what the scope around it declares, else none.
   */
  public static @NotNull JSModuleStatusOwner.ModuleStatus getModuleStatus(@NotNull PsiElement element) {
    if (findExternalModule(element, false) != null) return JSModuleStatusOwner.ModuleStatus.ES6;
    JSModuleStatusOwner owner = getModuleStatusOwner(element);
    return owner != null ? owner.getModuleStatus() : JSModuleStatusOwner.ModuleStatus.NONE;
  }
  /** The default exports written at the top level of the module ({@code export default ...}). */
  public static @NotNull List<PsiElement> findDefaultExports(@Nullable PsiElement module) {
    List<PsiElement> result = new ArrayList<>();
    if (module == null) return result;
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDefaultAssignment) result.add(child);
    }
    return result;
  }

  /**
   * The modules with their export assignments followed: a module with {@code export = X} stands for what X resolves to, the
   * others stay as they are.
   */
  public static @NotNull java.util.Collection<PsiElement> convertWithExportAssignments(@NotNull java.util.Collection<? extends PsiElement> modules) {
    java.util.Set<PsiElement> result = new java.util.LinkedHashSet<>();
    for (PsiElement module : modules) {
      TypeScriptExportAssignment assignment = null;
      for (PsiElement child : getModuleMembers(module)) {
        if (child instanceof TypeScriptExportAssignment exportAssignment) assignment = exportAssignment;
      }
      if (assignment == null || !(assignment.getExpression() instanceof JSReferenceExpression reference)) {
        result.add(module);
        continue;
      }
      for (ResolveResult resolved : reference.multiResolve(false)) {
        if (resolved.getElement() != null) result.add(resolved.getElement());
      }
    }
    return result;
  }

  /**
   * Gives the sink every symbol the modules export: in a file, its exported declarations, its export specifiers and what it
   * re-exports whole from other modules; a definition file that is a module exports all its top-level declarations, and a
   * namespace or {@code declare module "m"} all its members.
   */
  public static void processExportedSymbols(@NotNull PsiElement place,
                                            @NotNull java.util.Collection<? extends JSElement> modules,
                                            @NotNull ResultSink sink) {
    Set<PsiElement> visited = new HashSet<>();
    for (JSElement module : modules) {
      processExportedSymbols(place, module, sink, visited);
    }
  }

  private static void processExportedSymbols(@NotNull PsiElement place, @NotNull PsiElement module, @NotNull ResultSink sink,
                                             @NotNull Set<PsiElement> visited) {
    if (!visited.add(module)) return;
    boolean allExported = module instanceof TypeScriptModule ||
                          module instanceof PsiFile file && TypeScriptUtil.isDefinitionFile(file) && findExternalModule(module) != null;
    for (PsiElement child : getModuleMembers(module)) {
      if (child instanceof ES6ExportDeclaration declaration) {
        ES6ExportSpecifier[] specifiers = declaration.getExportSpecifiers();
        if (declaration.isExportAll()) {
          for (PsiElement fromModule : JSFileReferencesUtil.resolveModuleReferences(declaration.getFromClause())) {
            processExportedSymbols(place, fromModule, sink, visited);
          }
        }
        for (ES6ExportSpecifier specifier : specifiers) {
          sink.addResult(specifier, ResolveState.initial());
        }
      }
      else if (child instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          if (allExported || variable instanceof JSPsiElementBase base && base.isExported()) sink.addResult(variable, ResolveState.initial());
        }
      }
      else if (child instanceof JSPsiElementBase element && (allExported || element.isExported())) {
        sink.addResult(element, ResolveState.initial());
      }
    }
  }

  /** The statements of a file or module, those of a module's body block included. */
  private static @NotNull List<PsiElement> getModuleMembers(@NotNull PsiElement module) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (module instanceof TypeScriptModule && child instanceof JSBlockStatement) {
        result.addAll(getModuleMembers(child));
      }
      else {
        result.add(child);
      }
    }
    return result;
  }

  /** Gives the processor the properties of a JSON object, as the members of a JSON module. */
  public static boolean processDeclarationInJsonElement(@NotNull JsonElement element, @NotNull PsiScopeProcessor processor) {
    if (!(element instanceof JsonObject)) return true;
    for (JsonProperty property : ((JsonObject)element).getPropertyList()) {
      if (!processor.execute(property, ResolveState.initial())) return false;
    }
    return true;
  }

  /**
   * Gives the processor the declarations of the modules that the scope re-exports whole ({@code export * from "m"}), and
   * of those they re-export in turn; a module met twice is taken once. False where the processor stopped.
   */
  public static boolean processExportAllDeclarations(@NotNull PsiElement scope,
                                                     @NotNull JSModuleElementsProcessor processor,
                                                     @Nullable Set<PsiElement> visited) {
    if (visited == null) visited = new HashSet<>();
    if (!visited.add(scope)) return true;
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof ES6ExportDeclaration declaration) || !declaration.isExportAll()) {
        continue;
      }
      for (PsiElement module : JSFileReferencesUtil.resolveModuleReferences(declaration.getFromClause())) {
        if (!JSStubBasedPsiTreeUtil.processDeclarationsInScope(module, processor, false)) return false;
        if (!processExportAllDeclarations(module, processor, visited)) return false;
      }
    }
    return true;
  }

  /** The import and export declarations of a module: what its re-exports ({@code export * from "m"}) are found among. */
  public static final TokenSet DECLARATIONS = TokenSet.create(ES6StubElementTypes.IMPORT_DECLARATION, ES6StubElementTypes.EXPORT_DECLARATION);

  /** The modules (files, directories, declared modules) the from clause names. */
  public static @NotNull java.util.Collection<PsiElement> getFromClauseResolvedReferences(@NotNull ES6FromClause fromClause) {
    return JSFileReferencesUtil.resolveModuleReferences(fromClause);
  }

  /** Hands a resolve processor the elements a module exports; the providers read the name it resolves from it. */
  public static class JSDelegatingModuleElementsProcessor implements JSModuleElementsProcessor {
    public final @NotNull ResolveProcessor myDelegate;

    public JSDelegatingModuleElementsProcessor(@NotNull ResolveProcessor delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      return myDelegate.execute(element, state);
    }
  }

  /**
   * Of a module's declarations, hands the delegate only those it exports: declarations marked export and export specifiers;
   * the others are passed over.
   */
  public static class ES6ExportedElementsProcessor implements PsiScopeProcessor {
    private final @NotNull PsiScopeProcessor myDelegate;

    public ES6ExportedElementsProcessor(@NotNull PsiScopeProcessor delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      boolean exported = element instanceof ES6ExportSpecifier || isExported(element);
      return !exported || myDelegate.execute(element, state);
    }
  }
}
