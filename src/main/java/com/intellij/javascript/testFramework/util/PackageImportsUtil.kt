/*
 * Scans only the top-level statements of a JS file for package imports in two shapes: variable
 * declarations initialized with a require call, and ES6 import declarations that have a from
 * clause. forEachTopLevelPackageImport hands every match to one of two callbacks, while
 * findTopLevelPackageImport stops at the first one whose module name equals the requested name.
 * Both use the same steps to extract the name.
 */
package com.intellij.javascript.testFramework.util

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.openapi.util.text.StringUtil

object PackageImportsUtil {
    fun forEachTopLevelPackageImport(
        jsFile: JSFile,
        commonJsDeclaration: (packageName: String, declaration: JSInitializerOwner) -> Unit,
        importDeclaration: (packageName: String, declaration: ES6ImportDeclaration) -> Unit
    ) {
        for (element in jsFile.statements) {
            if (element is JSVarStatement) {
                for (declaration in element.declarations) {
                    // Only call-expression initializers are checked; CommonJSUtil supplies the
                    // module path when the call is a require, and a null result skips the
                    // declaration.
                    val requireCallModuleName =
                        (declaration.initializer as? JSCallExpression)?.let(CommonJSUtil::getModulePathIfRequireCall)
                    if (requireCallModuleName != null) {
                        commonJsDeclaration(requireCallModuleName, declaration)
                    }
                }
            } else if (element is ES6ImportDeclaration) {
                // unquoteString strips the surrounding quotes, so '@playwright/test' becomes
                // @playwright/test and compares equal to a plain package string.
                val importFromName = element.fromClause?.referenceText?.let(StringUtil::unquoteString)
                if (importFromName != null) {
                    importDeclaration(importFromName, element)
                }
            }
        }
    }

    /**
     * Returns the first match in statement order: the single variable declaration rather than the
     * whole statement, or the import declaration; null if nothing matches. Matching is exact, so
     * pkg/sub does not match pkg.
     */
    fun findTopLevelPackageImport(jsFile: JSFile, packageName: String): JSElement? {
        for (element in jsFile.statements) {
            if (element is JSVarStatement) {
                for (declaration in element.declarations) {
                    val requireCallModuleName =
                        (declaration.initializer as? JSCallExpression)?.let(CommonJSUtil::getModulePathIfRequireCall)
                    // A null module name never equals the non-null packageName, so non-require
                    // declarations fall through.
                    if (requireCallModuleName == packageName) {
                        return declaration
                    }
                }
            } else if (element is ES6ImportDeclaration) {
                val importFromName = element.fromClause?.referenceText?.let(StringUtil::unquoteString)
                if (importFromName == packageName) {
                    return element
                }
            }
        }
        return null
    }
}
