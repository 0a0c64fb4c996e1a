/*
 * JavaScript files are classified as ES6 modules, CommonJS modules or neither, and the module
 * paths they mention are gathered. getModuleStatus first checks top-level children for
 * import/export forms and only then falls back to isCommonJSModule. That method rules out files
 * with a top-level ES6 import or export before searching the whole tree for require calls and
 * exports references. getReferencedPaths collects from-clause texts of import/export declarations,
 * then the literal arguments of require calls.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the PSI files of JavaScript and its dialects: a file whose declarations are read from its stub tree where it
 * has one, from its syntax tree otherwise.
 */
public abstract class JSFileBaseImpl extends PsiFileBase implements JSFile {
  protected JSFileBaseImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }

  @Override
  public boolean isCommonJSModule() {
    // Only top-level children are checked here, so an import or export nested deeper does not stop
    // the CommonJS search.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return false;
      }
    }
    // Every descendant is searched, so a require call inside any function body is enough.
    for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(this, JSCallExpression.class)) {
      if (call.isRequireCall()) return true;
    }
    // Any exports or module.exports reference counts, whether it is read or written; both
    // module.exports = f and exports.x return true.
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(this, JSReferenceExpression.class)) {
      if (isExportsObject(reference)) return true;
    }
    return false;
  }

  @Override
  public @NotNull Set<String> getReferencedPaths() {
    // A linked set: duplicate paths collapse to one, and paths keep the order they were found in,
    // with import/export paths first.
    Set<String> paths = new LinkedHashSet<>();
    for (ES6ImportExportDeclaration declaration : PsiTreeUtil.findChildrenOfType(this, ES6ImportExportDeclaration.class)) {
      ES6FromClause fromClause = declaration.getFromClause();
      // Declarations without a from clause, such as export const x = 1, add nothing.
      String text = fromClause != null ? fromClause.getReferenceText() : null;
      if (text != null) paths.add(text);
    }
    for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(this, JSCallExpression.class)) {
      if (!call.isRequireCall()) continue;
      JSExpression[] arguments = call.getArguments();
      // Only single-argument calls with a quoted literal count; require(name) and require('a', b)
      // add nothing.
      if (arguments.length == 1 && arguments[0] instanceof JSLiteralExpression && ((JSLiteralExpression)arguments[0]).isQuotedLiteral()) {
        // The literal's text is added as written, quotes included, so require('./a') adds './a'
        // with its quotes.
        paths.add(arguments[0].getText());
      }
    }
    return paths;
  }

  /**
   * ES6 where the file imports or exports (a declaration marked export too), CommonJS where it requires or fills exports,
   * otherwise none.
   */
  @Override
  public @NotNull ModuleStatus getModuleStatus() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // A declaration marked export is caught through the EXPORT_KEYWORD in its attribute list, as
      // in export function f() {}.
      JSAttributeList attributeList = PsiTreeUtil.getChildOfType(child, JSAttributeList.class);
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment ||
          attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null) {
        return ModuleStatus.ES6;
      }
    }
    // Reached only when no top-level child is ES6, so isCommonJSModule's own top-level check also
    // finds nothing.
    return isCommonJSModule() ? ModuleStatus.COMMONJS : ModuleStatus.NONE;
  }

  /** {@code exports} or {@code module.exports}, unqualified. */
  private static boolean isExportsObject(@NotNull JSReferenceExpression reference) {
    PsiElement name = reference.getReferenceNameElement();
    // The reference must be named exports; any other name, or a missing name element, is rejected.
    if (name == null || !"exports".equals(name.getText())) return false;
    JSExpression qualifier = reference.getQualifier();
    // A bare exports with no qualifier counts.
    if (qualifier == null) return true;
    // A qualifier that is itself qualified, as in a.module.exports, does not count.
    if (!(qualifier instanceof JSReferenceExpression) || ((JSReferenceExpression)qualifier).getQualifier() != null) return false;
    PsiElement qualifierName = ((JSReferenceExpression)qualifier).getReferenceNameElement();
    // True only for module.exports.
    return qualifierName != null && "module".equals(qualifierName.getText());
  }
}
