/*
 * Holds one shared instance of each ES6 stub element type, covering classes, fields, properties,
 * computed names, decorators, static blocks and the parts of import and export declarations.
 * Interface fields are implicitly public static final, so each type is built once when the
 * interface is first initialized, and every user, including ES6ElementTypes through inheritance,
 * sees the same object. This matters because element types are usually compared by identity in the
 * tree.
 */
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.types.ES6AssignmentPropertyElementType;
import com.intellij.lang.ecmascript6.types.ES6ClassElementType;
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType;
import com.intellij.lang.ecmascript6.types.ES6ComputedNameElementType;
import com.intellij.lang.ecmascript6.types.ES6ExportDeclarationElementType;
import com.intellij.lang.ecmascript6.types.ES6ExportDefaultAssignmentElementType;
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierAliasElementType;
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierElementType;
import com.intellij.lang.ecmascript6.types.ES6ExportedDefaultBindingElementType;
import com.intellij.lang.ecmascript6.types.ES6FieldElementType;
import com.intellij.lang.ecmascript6.types.ES6FromClauseElementType;
import com.intellij.lang.ecmascript6.types.ES6ImportCallElementType;
import com.intellij.lang.ecmascript6.types.ES6ImportDeclarationElementType;
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierAliasElementType;
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierElementType;
import com.intellij.lang.ecmascript6.types.ES6ImportedBindingElementType;
import com.intellij.lang.ecmascript6.types.ES6NamedImportsElementType;
import com.intellij.lang.ecmascript6.types.ES6NamespaceExportElementType;
import com.intellij.lang.ecmascript6.types.ES6PropertyElementType;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.lang.javascript.types.ES6DecoratorDeclarationElementType;
import com.intellij.lang.javascript.types.ES6FieldStatementElementType;
import com.intellij.lang.javascript.types.JSStaticBlockElementType;

public interface ES6StubElementTypes {
  ES6PropertyElementType ES6_PROPERTY = new ES6PropertyElementType();

  ES6ComputedNameElementType COMPUTED_NAME = new ES6ComputedNameElementType();

  ES6ExportDefaultAssignmentElementType EXPORT_DEFAULT_ASSIGNMENT = new ES6ExportDefaultAssignmentElementType();
  /**
   * The class types take their debug name as an argument, while most other types here are built
   * with no-argument constructors.
   */
  ES6ClassElementType CLASS = new ES6ClassElementType("CLASS");
  ES6FieldElementType FIELD = new ES6FieldElementType();
  /**
   * This is a separate type from CLASS, with its own name, so class expressions can be told apart
   * from class declarations.
   */
  ES6ClassExpressionElementType CLASS_EXPRESSION = new ES6ClassExpressionElementType("CLASS_EXPRESSION");
  ES6ExportDeclarationElementType EXPORT_DECLARATION = new ES6ExportDeclarationElementType();
  ES6ImportDeclarationElementType IMPORT_DECLARATION = new ES6ImportDeclarationElementType();

  /**
   * The alias and specifier types are separate objects for the export and import sides, so code
   * can check which side a node belongs to by its element type alone.
   */
  ES6ExportSpecifierAliasElementType EXPORT_SPECIFIER_ALIAS = new ES6ExportSpecifierAliasElementType();
  ES6ImportSpecifierAliasElementType IMPORT_SPECIFIER_ALIAS = new ES6ImportSpecifierAliasElementType();
  ES6ExportSpecifierElementType EXPORT_SPECIFIER = new ES6ExportSpecifierElementType();
  ES6ImportSpecifierElementType IMPORT_SPECIFIER = new ES6ImportSpecifierElementType();

  ES6FromClauseElementType FROM_CLAUSE = new ES6FromClauseElementType();
  ES6ImportedBindingElementType IMPORTED_BINDING = new ES6ImportedBindingElementType();
  ES6ExportedDefaultBindingElementType EXPORTED_DEFAULT_BINDING = new ES6ExportedDefaultBindingElementType();
  ES6NamedImportsElementType NAMED_IMPORTS = new ES6NamedImportsElementType();
  ES6NamespaceExportElementType NAMESPACE_EXPORT = new ES6NamespaceExportElementType();
  ES6ImportCallElementType IMPORT_CALL = new ES6ImportCallElementType();
  /**
   * This constant is declared through the generic JSStubElementType interface with the
   * var-statement stub and PSI types, rather than its concrete class, so users see only that typed
   * view.
   */
  JSStubElementType<JSVarStatementStub, JSVarStatement> FIELD_STATEMENT = new ES6FieldStatementElementType();
  ES6AssignmentPropertyElementType ASSIGNMENT_PROPERTY = new ES6AssignmentPropertyElementType();
  /**
   * The decorator and field-statement types come from the javascript.types package, unlike most of
   * the ES6 types here.
   */
  ES6DecoratorDeclarationElementType ES6_DECORATOR_DECLARATION = new ES6DecoratorDeclarationElementType();
  /**
   * Static blocks get a stub element type of their own here.
   */
  JSStaticBlockElementType STATIC_BLOCK = new JSStaticBlockElementType();
}
