/*
 * Provides a visitor over JavaScript, TypeScript, JSDoc and ECMAScript module tree nodes in which
 * every visit method hands its node to the method for a more general kind of node. Calls climb
 * step by step until they reach the inherited visitElement, visitComment or visitFile, so a
 * subclass can override one general method and still receive every more specific node beneath it.
 * Four function-like visits first ask visitAsFunction, and a true answer ends the climb there. The
 * class declares no instance fields, so one instance can be shared.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6AssignmentProperty;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6DoExpression;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceImportExport;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSatisfiesExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.ES6DecoratorDeclaration;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.JSWithClause;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSGenericSignature;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSIncludeDirective;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescription;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.nashorn.NashornHeredoc;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class JSElementVisitor extends PsiElementVisitor {
  
  /**
   * A visitor that overrides nothing, so each visit only climbs its delegation chain and ends in
   * the inherited platform methods. It is one shared static instance, and no subclass behaviour
   * ever applies to it.
   */
  public static final JSElementVisitor NOP_ELEMENT_VISITOR = new JSElementVisitor();

  /**
   * JSNewExpression also reaches this method through visitJSNewExpression. An override here
   * therefore sees both plain calls and constructor calls unless visitJSNewExpression is
   * overridden as well.
   */
  public void visitJSCallExpression(@NotNull JSCallExpression node) {
    visitJSExpression(node);
  }

  public void visitJSIndexedPropertyAccessExpression(@NotNull JSIndexedPropertyAccessExpression node) {
    visitJSExpression(node);
  }

  /**
   * This goes through visitJSCallExpression rather than straight to visitJSExpression. The full
   * chain is new expression, then call expression, then expression, then element, then
   * visitElement.
   */
  public void visitJSNewExpression(@NotNull JSNewExpression node) {
    visitJSCallExpression(node);
  }

  /**
   * visitAsFunction gets the first look at the node. Only when it returns false does the node go
   * on as an ordinary expression, so a visitor that handles functions uniformly sees this node
   * once, not twice.
   */
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    if (!visitAsFunction(node)) visitJSExpression(node);
  }

  /**
   * The node is passed to visitAsFunction, so ES6DecoratorDeclaration is a JSFunction. If that
   * hook declines, it falls back to visitJSElement and skips the expression and statement levels.
   */
  public void visitES6DecoratorDeclaration(@NotNull ES6DecoratorDeclaration node) {
    if (!visitAsFunction(node)) visitJSElement(node);
  }

  public void visitES6ComputedName(@NotNull ES6ComputedName node) {
    visitJSElement(node);
  }

  /**
   * A throw expression is routed as a prefix expression. An override of visitJSPrefixExpression
   * therefore also receives throw expressions.
   */
  public void visitJSThrowExpression(@NotNull JSThrowExpression node) {
    visitJSPrefixExpression(node);
  }

  public void visitJSPrefixExpression(@NotNull JSPrefixExpression node) {
    visitJSExpression(node);
  }

  public void visitJSPostfixExpression(@NotNull JSPostfixExpression node) {
    visitJSExpression(node);
  }

  public void visitTypeScriptCastExpression(@NotNull TypeScriptCastExpression node) {
    visitJSExpression(node);
  }

  public void visitTypeScriptSatisfiesExpression(@NotNull TypeScriptSatisfiesExpression node) {
    visitJSExpression(node);
  }

  public void visitJSConditionalExpression(@NotNull JSConditionalExpression node) {
    visitJSExpression(node);
  }

  /**
   * Comma, assignment and pipe expressions all share visitJSBinaryExpression. A visitor that
   * overrides the binary level must check the concrete type if it wants to tell them apart.
   */
  public void visitJSCommaExpression(@NotNull JSCommaExpression node) {
    visitJSBinaryExpression(node);
  }

  public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
    visitJSBinaryExpression(node);
  }

  public void visitJSPipeExpression(@NotNull JSPipeExpression node) {
    visitJSBinaryExpression(node);
  }

  public void visitJSBinaryExpression(@NotNull JSBinaryExpression node) {
    visitJSExpression(node);
  }

  /**
   * This is reached directly, and also from visitJSFunctionProperty when visitAsFunction declines
   * and from visitES6AssignmentProperty.
   */
  public void visitJSProperty(@NotNull JSProperty node) {
    visitJSElement(node);
  }

  public void visitJSObjectLiteralExpression(@NotNull JSObjectLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSArrayLiteralExpression(@NotNull JSArrayLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSParenthesizedExpression(@NotNull JSParenthesizedExpression node) {
    visitJSExpression(node);
  }

  public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
    visitJSExpression(node);
  }

  public void visitJSDefinitionExpression(@NotNull JSDefinitionExpression node) {
    visitJSExpression(node);
  }

  /**
   * XML literals and string templates also arrive here before moving on to visitJSExpression. An
   * override of this method sees all three kinds.
   */
  public void visitJSLiteralExpression(@NotNull JSLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSXmlLiteralExpression(@NotNull JSXmlLiteralExpression node) {
    visitJSLiteralExpression(node);
  }

  public void visitJSThisExpression(@NotNull JSThisExpression node) {
    visitJSExpression(node);
  }

  /**
   * Each of the four loop visits (for-in, for, do-while, while) comes through here before reaching
   * visitJSStatement. This is one place to handle every loop.
   */
  public void visitJSLoopStatement(@NotNull JSLoopStatement node) {
    visitJSStatement(node);
  }

  public void visitJSForInStatement(@NotNull JSForInStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSForStatement(@NotNull JSForStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSDoWhileStatement(@NotNull JSDoWhileStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSWhileStatement(@NotNull JSWhileStatement node) {
    visitJSLoopStatement(node);
  }

  /**
   * A case clause is not a statement in this hierarchy. It goes straight to visitJSElement, so a
   * visitJSStatement override never sees it, and the same holds for catch blocks.
   */
  public void visitJSCaseClause(@NotNull JSCaseClause node) {
    visitJSElement(node);
  }

  public void visitJSSwitchStatement(@NotNull JSSwitchStatement node) {
    visitJSStatement(node);
  }

  public void visitJSCatchBlock(@NotNull JSCatchBlock node) {
    visitJSElement(node);
  }

  public void visitJSTryStatement(@NotNull JSTryStatement node) {
    visitJSStatement(node);
  }

  public void visitJSThrowStatement(@NotNull JSThrowStatement node) {
    visitJSStatement(node);
  }

  public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
    visitJSStatement(node);
  }

  public void visitJSWithStatement(@NotNull JSWithStatement node) {
    visitJSStatement(node);
  }

  /**
   * Break and continue share visitJSStatementWithLabelReference, which then continues to
   * visitJSStatement.
   */
  public void visitJSBreakStatement(@NotNull JSBreakStatement node) {
    visitJSStatementWithLabelReference(node);
  }

  public void visitJSContinueStatement(@NotNull JSContinueStatement node) {
    visitJSStatementWithLabelReference(node);
  }

  public void visitJSIfStatement(@NotNull JSIfStatement node) {
    visitJSStatement(node);
  }

  public void visitJSEmptyStatement(@NotNull JSEmptyStatement node) {
    visitJSStatement(node);
  }

  public void visitJSVarStatement(@NotNull JSVarStatement node) {
    visitJSStatement(node);
  }

  public void visitJSExpressionStatement(@NotNull JSExpressionStatement node) {
    visitJSStatement(node);
  }

  public void visitJSLabeledStatement(@NotNull JSLabeledStatement node) {
    visitJSStatement(node);
  }

  public void visitJSDebuggerStatement(@NotNull JSDebuggerStatement node) {
    visitJSStatement(node);
  }

  /**
   * The method name says block while the parameter type is JSBlockStatement. Either way, blocks
   * are routed as ordinary statements.
   */
  public void visitJSBlock(@NotNull JSBlockStatement node) {
    visitJSStatement(node);
  }

  public void visitJSArgumentList(@NotNull JSArgumentList node) {
    visitJSElement(node);
  }

  /**
   * Parameters climb through visitJSVariable, as local variables do. A visitJSVariable override
   * therefore receives both and has to check the type to separate them.
   */
  public void visitJSParameter(@NotNull JSParameter node) {
    visitJSVariable(node);
  }

  public void visitJSVariable(@NotNull JSVariable node) {
    visitJSElement(node);
  }

  public void visitJSParameterList(@NotNull JSParameterList node) {
    visitJSElement(node);
  }

  /**
   * Nearly every JS chain funnels through here into the inherited visitElement. Overriding this
   * method catches almost any JS node; doc comments and files instead reach visitComment and
   * visitFile.
   */
  public void visitJSElement(@NotNull JSElement node) {
    visitElement(node);
  }

  /**
   * Statements, function declarations, ES6 import and export declarations and TypeScript export
   * assignments meet here. Expressions do not pass through this level.
   */
  public void visitJSSourceElement(@NotNull JSElement node) {
    visitJSElement(node);
  }

  /**
   * A function declaration goes to visitJSSourceElement, not visitJSStatement, when
   * visitAsFunction returns false. A statement-level override does not receive it.
   */
  public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
    if (!visitAsFunction(node)) visitJSSourceElement(node);
  }

  /**
   * This is the common level for every statement visit, including package, import, namespace and
   * include directives. Each then continues to visitJSSourceElement.
   */
  public void visitJSStatement(@NotNull JSStatement node) {
    visitJSSourceElement(node);
  }

  /**
   * Every expression chain ends here before visitJSElement, including call, literal, binary and
   * TypeScript cast or satisfies expressions.
   */
  public void visitJSExpression(@NotNull JSExpression node) {
    visitJSElement(node);
  }

  public void visitJSAttributeList(@NotNull JSAttributeList attributeList) {
    visitJSElement(attributeList);
  }

  public void visitJSPackageStatement(@NotNull JSPackageStatement packageStatement) {
    visitJSStatement(packageStatement);
  }

  public void visitJSImportStatement(@NotNull JSImportStatement importStatement) {
    visitJSStatement(importStatement);
  }

  public void visitJSUseNamespaceDirective(@NotNull JSUseNamespaceDirective useNamespaceDirective) {
    visitJSStatement(useNamespaceDirective);
  }

  public void visitJSNamespaceDeclaration(@NotNull JSNamespaceDeclaration namespaceDeclaration) {
    visitJSStatement(namespaceDeclaration);
  }

  /**
   * TypeScript interfaces, enums, type aliases and classes all reach this method. Code here must
   * allow for any of those kinds, not only classes.
   */
  public void visitJSClass(@NotNull JSClass aClass) {
    visitJSElement(aClass);
  }

  public void visitJSReferenceList(@NotNull JSReferenceList referenceList) {
    visitJSElement(referenceList);
  }

  public void visitJSSuperExpression(@NotNull JSSuperExpression superExpression) {
    visitJSExpression(superExpression);
  }

  public void visitJSIncludeDirective(@NotNull JSIncludeDirective includeDirective) {
    visitJSStatement(includeDirective);
  }

  public void visitJSAttribute(@NotNull JSAttribute jsAttribute) {
    visitJSElement(jsAttribute);
  }

  public void visitJSAttributeNameValuePair(@NotNull JSAttributeNameValuePair attributeNameValuePair) {
    visitJSElement(attributeNameValuePair);
  }

  public void visitJSYieldExpression(@NotNull JSYieldExpression statement) {
    visitJSExpression(statement);
  }

  public void visitJSEmbeddedContent(@NotNull JSEmbeddedContent embeddedContent) {
    visitJSElement(embeddedContent);
  }

  public void visitJSLetStatement(@NotNull JSLetStatement statement) {
    visitJSStatement(statement);
  }

  public void visitJSLetExpression(@NotNull JSLetExpression expression) {
    visitJSExpression(expression);
  }

  public void visitJSGenericSignature(@NotNull JSGenericSignature signature) {
    visitJSElement(signature);
  }

  /**
   * The JSDoc tag parts (value, description, namepath, type) and both kinds of tags go straight to
   * visitJSElement, with no shared JSDoc level in between.
   */
  public void visitJSDocTagValue(@NotNull JSDocTagValue tagValue) {
    visitJSElement(tagValue);
  }

  public void visitJSDocTagDescription(@NotNull JSDocDescription tagDescription) {
    visitJSElement(tagDescription);
  }

  public void visitJSDocTagNamepath(@NotNull JSDocTagNamepath tagNamepath) {
    visitJSElement(tagNamepath);
  }

  public void visitJSDocTagType(@NotNull JSDocTagType tagType) {
    visitJSElement(tagType);
  }

  public void visitJSDocTag(@NotNull JSDocTag docTag) {
    visitJSElement(docTag);
  }

  public void visitJSDocInlineTag(@NotNull JSDocInlineTag docTag) {
    visitJSElement(docTag);
  }

  /**
   * Unlike the other JSDoc visits, a doc comment goes to the inherited visitComment, so a
   * visitJSElement override never sees it.
   */
  public void visitJSDocComment(@NotNull JSDocComment docComment) {
    visitComment(docComment);
  }

  /**
   * A JS file goes to the inherited visitFile and does not pass through visitJSElement.
   */
  public void visitJSFile(@NotNull JSFile file) {
    visitFile(file);
  }

  public void visitJSLocalVariable(@NotNull JSLocalVariable var) {
    visitJSVariable(var);
  }

  /**
   * Object and array destructuring patterns meet here. Destructuring elements, properties and
   * array rest elements bypass this level and go straight to visitJSElement.
   */
  public void visitJSDestructuringContainer(@NotNull JSDestructuringContainer destructuringContainer) {
    visitJSElement(destructuringContainer);
  }

  public void visitJSDestructuringObject(@NotNull JSDestructuringObject destructuringObject) {
    visitJSDestructuringContainer(destructuringObject);
  }

  public void visitJSDestructuringArray(@NotNull JSDestructuringArray destructuringArray) {
    visitJSDestructuringContainer(destructuringArray);
  }

  public void visitJSDestructuringElement(@NotNull JSDestructuringElement destructuringElement) {
    visitJSElement(destructuringElement);
  }

  public void visitJSDestructuringProperty(@NotNull JSDestructuringProperty destructuringProperty) {
    visitJSElement(destructuringProperty);
  }

  public void visitJSDestructuringArrayRestElement(@NotNull JSDestructuringArrayRestElement jsDestructuringArrayRest) {
    visitJSElement(jsDestructuringArrayRest);
  }

  public void visitJSArrayComprehension(@NotNull JSArrayComprehension arrayComprehension) {
    visitJSExpression(arrayComprehension);
  }

  public void visitJSGeneratorExpression(@NotNull JSGeneratorExpression generatorExpression) {
    visitJSExpression(generatorExpression);
  }

  public void visitTypeScriptInterface(@NotNull TypeScriptInterface typeScriptInterface) {
    visitJSClass(typeScriptInterface);
  }

  /**
   * This is the common root of all TypeScript type nodes that arrive through visitTypeScriptType.
   */
  public void visitJSTypeDeclaration(@NotNull JSTypeDeclaration type) {
    visitJSElement(type);
  }

  /**
   * Every TypeScript type visit comes through here, from parenthesized, array and function types
   * to type predicates, tuples and template literal types. Type members such as property
   * signatures are routed separately and never reach this method.
   */
  public void visitTypeScriptType(@NotNull TypeScriptType type) {
    visitJSTypeDeclaration(type);
  }

  public void visitTypeScriptParenthesizedType(@NotNull TypeScriptParenthesizedType type) {
    visitTypeScriptType(type);
  }

  public void visitTypeScriptArrayType(@NotNull TypeScriptArrayType arrayType) {
    visitTypeScriptType(arrayType);
  }

  public void visitTypeScriptFunctionType(@NotNull TypeScriptFunctionType functionType) {
    visitTypeScriptType(functionType);
  }

  public void visitTypeScriptIndexedAccessType(@NotNull TypeScriptIndexedAccessType indexedAccessType) {
    visitTypeScriptType(indexedAccessType);
  }

  public void visitTypeScriptThisType(@NotNull TypeScriptThisType thisType) {
    visitTypeScriptType(thisType);
  }

  public void visitTypeScriptMappedType(@NotNull TypeScriptMappedType mappedType) {
    visitTypeScriptType(mappedType);
  }

  public void visitTypeScriptTypeOperator(@NotNull TypeScriptTypeOperator typeOperator) {
    visitTypeScriptType(typeOperator);
  }

  public void visitTypeScriptAwaitedType(@NotNull TypeScriptAwaitedType typeOperator) {
    visitTypeScriptType(typeOperator);
  }

  public void visitTypeScriptNamedGenericArgumentType(@NotNull TypeScriptNamedGenericArgumentType typeOperator) {
    visitTypeScriptType(typeOperator);
  }

  public void visitTypeScriptTypeOfType(@NotNull TypeScriptTypeofType typeofType) {
    visitTypeScriptType(typeofType);
  }

  public void visitTypeScriptUnionOrIntersectionType(@NotNull TypeScriptUnionOrIntersectionType unionOrIntersectionType) {
    visitTypeScriptType(unionOrIntersectionType);
  }

  public void visitTypeScriptConditionalType(@NotNull TypeScriptConditionalType conditionalType) {
    visitTypeScriptType(conditionalType);
  }

  public void visitTypeScriptInferType(@NotNull TypeScriptInferType inferType) {
    visitTypeScriptType(inferType);
  }

  public void visitTypeScriptConstType(@NotNull TypeScriptConstType constType) {
    visitTypeScriptType(constType);
  }

  public void visitTypeScriptObjectType(@NotNull TypeScriptObjectType objectType) {
    visitTypeScriptType(objectType);
  }

  public void visitTypeScriptSingleType(@NotNull TypeScriptSingleType singleType) {
    visitTypeScriptType(singleType);
  }

  /**
   * Property, function, index and call signatures meet here. They then go to visitJSElement, not
   * through the type-declaration level.
   */
  public void visitTypeScriptTypeMember(@NotNull TypeScriptTypeMember typeMember) {
    visitJSElement(typeMember);
  }

  public void visitTypeScriptPropertySignature(@NotNull TypeScriptPropertySignature propertySignature) {
    visitTypeScriptTypeMember(propertySignature);
  }

  public void visitTypeScriptFunctionSignature(@NotNull TypeScriptFunctionSignature functionSignature) {
    visitTypeScriptTypeMember(functionSignature);
  }

  public void visitTypeScriptIndexSignature(@NotNull TypeScriptIndexSignature indexSignature) {
    visitTypeScriptTypeMember(indexSignature);
  }

  public void visitTypeScriptCallSignature(@NotNull TypeScriptCallSignature callSignature) {
    visitTypeScriptTypeMember(callSignature);
  }

  /**
   * An enum is routed as a class, so a visitJSClass override receives enums too.
   */
  public void visitTypeScriptEnum(@NotNull TypeScriptEnum clazz) {
    visitJSClass(clazz);
  }

  public void visitTypeScriptModule(@NotNull TypeScriptModule module) {
    visitJSElement(module);
  }

  /**
   * An implicit module climbs through visitTypeScriptModule, so one override of that method covers
   * both kinds of modules.
   */
  public void visitTypeScriptImplicitModule(@NotNull TypeScriptImplicitModule module) {
    visitTypeScriptModule(module);
  }

  public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement importStatement) {
    visitJSStatement(importStatement);
  }

  /**
   * Routed to visitJSSourceElement directly, skipping visitJSStatement.
   */
  public void visitTypeScriptExportAssignment(@NotNull TypeScriptExportAssignment exportAssignment) {
    visitJSSourceElement(exportAssignment);
  }

  /**
   * A type alias is routed as a class, like interfaces and enums. A visitJSClass override must
   * check for this case before treating the node as an ordinary class.
   */
  public void visitTypeScriptTypeAlias(@NotNull TypeScriptTypeAlias typeAlias) {
    visitJSClass(typeAlias);
  }

  public void visitES6ImportCall(@NotNull ES6ImportCall importCall) {
    visitJSExpression(importCall);
  }

  public void visitES6FromClause(@NotNull ES6FromClause fromClause) {
    visitJSElement(fromClause);
  }

  public void visitES6ImportDeclaration(@NotNull ES6ImportDeclaration importDeclaration) {
    visitJSSourceElement(importDeclaration);
  }

  /**
   * An export declaration goes to visitJSSourceElement, while visitES6ExportDefaultAssignment
   * below goes to visitJSStatement. A statement-level override sees only the default assignment.
   */
  public void visitES6ExportDeclaration(@NotNull ES6ExportDeclaration exportDeclaration) {
    visitJSSourceElement(exportDeclaration);
  }

  public void visitES6ExportDefaultAssignment(@NotNull ES6ExportDefaultAssignment node) {
    visitJSStatement(node);
  }

  public void visitTypeScriptTypeParameter(@NotNull TypeScriptTypeParameter typeParameter) {
    visitJSElement(typeParameter);
  }

  public void visitTypeScriptMappedTypeParameter(@NotNull TypeScriptMappedTypeParameter typeParameter) {
    visitJSElement(typeParameter);
  }

  /**
   * Import and export specifiers both climb to this shared level before visitJSElement.
   */
  public void visitES6ImportExportSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    visitJSElement(specifier);
  }

  /**
   * Unlike its neighbours, this method name has no ES6 prefix. An override must use this exact
   * name to receive import specifiers.
   */
  public void visitImportSpecifier(@NotNull ES6ImportSpecifier node) {
    visitES6ImportExportSpecifier(node);
  }

  public void visitES6ExportSpecifier(@NotNull ES6ExportSpecifier node) {
    visitES6ImportExportSpecifier(node);
  }

  /**
   * A function property is offered to visitAsFunction first. If that returns false it is routed as
   * a property through visitJSProperty, not as an expression or statement.
   */
  public void visitJSFunctionProperty(@NotNull JSFunctionProperty functionProperty) {
    if (!visitAsFunction(functionProperty)) visitJSProperty(functionProperty);
  }

  public void visitES6Decorator(@NotNull ES6Decorator decorator) {
    visitJSElement(decorator);
  }

  public void visitES6ImportExportSpecifierAlias(@NotNull ES6ImportExportSpecifierAlias alias) {
    visitJSElement(alias);
  }

  public void visitES6ImportSpecifierAlias(@NotNull ES6ImportSpecifierAlias specifierAlias) {
    visitES6ImportExportSpecifierAlias(specifierAlias);
  }

  public void visitES6ImportedExportedDefaultBinding(@NotNull ES6ImportedExportedDefaultBinding binding) {
    visitJSElement(binding);
  }

  /**
   * This method chooses its target from the node itself. When isNamespaceImport is true, the
   * binding goes to visitES6NamespaceImportExport. Otherwise it goes to
   * visitES6ImportedExportedDefaultBinding, the same target visitES6ExportedDefaultBinding uses.
   */
  public void visitES6ImportedBinding(@NotNull ES6ImportedBinding importedBinding) {
    if (importedBinding.isNamespaceImport()) visitES6NamespaceImportExport(importedBinding);
    else visitES6ImportedExportedDefaultBinding(importedBinding);
  }

  public void visitES6ExportedDefaultBinding(@NotNull ES6ExportedDefaultBinding binding) {
    visitES6ImportedExportedDefaultBinding(binding);
  }

  public void visitES6NamespaceImportExport(@NotNull ES6NamespaceImportExport namespaceImportExport) {
    visitJSElement(namespaceImportExport);
  }

  /**
   * A type predicate is treated as a TypeScript type, so a visitTypeScriptType override receives
   * it.
   */
  public void visitTypeScriptTypePredicate(@NotNull TypeScriptTypePredicate predicate) {
    visitTypeScriptType(predicate);
  }

  /**
   * TypeScript classes join interfaces, enums and type aliases at visitJSClass.
   */
  public void visitTypeScriptClass(@NotNull TypeScriptClass typeScriptClass) {
    visitJSClass(typeScriptClass);
  }

  public void visitTypeScriptTupleType(@NotNull TypeScriptTupleType tupleType) {
    visitTypeScriptType(tupleType);
  }

  public void visitTypeScriptLiteralType(@NotNull TypeScriptLiteralType typeScriptLiteralType) {
    visitTypeScriptType(typeScriptLiteralType);
  }

  public void visitTypeScriptTemplateLiteralType(@NotNull TypeScriptTemplateLiteralType templateLiteralType) {
    visitTypeScriptType(templateLiteralType);
  }

  public void visitTypeScriptEntityName(@NotNull TypeScriptEntityName entityName) {
    visitJSElement(entityName);
  }

  /**
   * A string template climbs as a literal, so visitJSLiteralExpression receives it before
   * visitJSExpression.
   */
  public void visitJSStringTemplateExpression(@NotNull JSStringTemplateExpression stringTemplateExpression) {
    visitJSLiteralExpression(stringTemplateExpression);
  }

  /**
   * The parameter is the general JSExpression type, with no bind-specific type. The method only
   * forwards to visitJSExpression.
   */
  public void visitJSBindExpression(@NotNull JSExpression bindExpression) {
    visitJSExpression(bindExpression);
  }

  public void visitNashornHeredoc(@NotNull NashornHeredoc nashornHeredoc) {
    visitJSExpression(nashornHeredoc);
  }

  public void visitJSSpreadExpression(@NotNull JSSpreadExpression spreadExpression) {
    visitJSExpression(spreadExpression);
  }

  /**
   * Break and continue visits meet here. It is the place to handle label references once for both.
   */
  public void visitJSStatementWithLabelReference(@NotNull JSStatementWithLabelReference statementWithLabelReference) {
    visitJSStatement(statementWithLabelReference);
  }

  /**
   * An assignment property climbs through visitJSProperty, beside plain properties and declined
   * function properties.
   */
  public void visitES6AssignmentProperty(@NotNull ES6AssignmentProperty assignmentProperty) {
    visitJSProperty(assignmentProperty);
  }

  public void visitES6DoExpression(@NotNull ES6DoExpression doExpression) {
    visitJSExpression(doExpression);
  }

  /**
   * This is the hook for function-like nodes, called by the function expression, decorator
   * declaration, function declaration and function property visits. Returning true means the
   * function was fully handled and stops that node's climb; the default false lets each caller
   * continue to its own fallback.
   */
  public boolean visitAsFunction(@NotNull JSFunction function) {
    return false;
  }

  public void visitES6TaggedTemplateExpression(@NotNull ES6TaggedTemplateExpression expression) {
    visitJSExpression(expression);
  }

  public void visitES6NamedImports(@NotNull ES6NamedImports imports) {
    visitJSElement(imports);
  }

  /**
   * A meta property is routed as an ordinary expression through visitJSExpression.
   */
  public void visitES6MetaProperty(@NotNull Es6MetaProperty property) {
    visitJSExpression(property);
  }

  /**
   * Reference list members go straight to visitJSElement and do not pass through
   * visitJSReferenceList.
   */
  public void visitReferenceListMember(@NotNull JSReferenceListMember member) {
    visitJSElement(member);
  }

  /**
   * A function signature goes straight to visitJSElement. It does not pass through visitAsFunction
   * or any TypeScript type-member level.
   */
  public void visitFunctionSignature(@NotNull JSFunctionSignature functionSignature) {
    visitJSElement(functionSignature);
  }

  public void visitTypeScriptTypeParameterList(@NotNull TypeScriptTypeParameterList typeParameterList) {
    visitJSElement(typeParameterList);
  }

  /**
   * The parameter name differs from the type name JSWithClause; the method only forwards the node
   * to visitJSElement.
   */
  public void visitWithClause(@NotNull JSWithClause assertClause) {
    visitJSElement(assertClause);
  }

  /**
   * An expression with type arguments is routed as an expression, not as a TypeScript type.
   */
  public void visitTypeScriptExpressionWithTypeArguments(@NotNull TypeScriptExpressionWithTypeArguments expressionWithTypeArguments) {
    visitJSExpression(expressionWithTypeArguments);
  }
}
