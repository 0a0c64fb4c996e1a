/*
 * Enumerates syntax features that a JavaScript dialect may support, each holding a message key
 * into messages.JavaScriptBundle for its user-visible name. Dialects are queried for them through
 * DialectOptionHolder.hasFeature. toString returns the localized name instead of the constant
 * name.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public enum JSLanguageFeature {

  /**
   * Checked by JSLanguageLevel.isXmlEnabled through the level's dialect.
   */
  E4X("js.language.feature.xml.tags"),
  FOR_EACH("js.language.feature.for.each.statements"),
  FOR_OF("js.language.feature.for.of.loops"),
  LET_DEFINITIONS("js.language.feature.let.definitions"),
  CONST_DEFINITIONS("js.language.feature.const.definitions"),
  YIELD_GENERATORS("js.language.feature.generators"),
  ALWAYS_GENERATOR_CONTEXT("js.language.feature.top.level.yield.expressions"),
  ARRAY_COMPREHENSIONS("js.language.feature.array.comprehensions"),
  LET_SCOPE("js.language.feature.let.statements"),
  DESTRUCTURING_ASSIGNMENT("js.language.feature.destructuring.assignments"),
  DESTRUCTURING_PARAMETERS("js.language.feature.destructuring.parameters"),
  EXPRESSION_CLOSURES("js.language.feature.expression.closures"),
  GENERATOR_EXPRESSIONS("js.language.feature.generator.expressions"),
  ACCESSORS("js.language.feature.getters.and.setters"),
  ARROW_FUNCTIONS("js.language.feature.arrow.functions"),
  REST_PARAMETERS("js.language.feature.rest.parameters"),
  GENERICS("js.language.feature.generics"),
  /**
   * Required by JSHandlersFactory.isES6ImportAvailable before any ES6 import can be offered.
   */
  IMPORT_DECLARATIONS("js.language.feature.es6.import.declarations"),
  EXPORT_DECLARATIONS("js.language.feature.es6.export.declarations"),
  CLASSES("js.language.feature.classes"),
  INTERFACES("js.language.feature.interfaces"),
  ANNOTATIONS("js.language.feature.annotations"),
  TYPES("js.language.feature.types"),
  ASYNC_AWAIT("js.language.feature.async.await"),
  BINARY_AND_OCTAL_LITERALS("js.language.feature.binary.0b.and.new.octal.0o.literals"),
  SHORTHAND_PROPERTY_NAMES("js.language.feature.shorthand.property.names"),
  COMPUTED_PROPERTY_NAMES("js.language.feature.computed.property.names"),
  METHOD_DEFINITION_SHORTHANDS("js.language.feature.method.definition.shorthands"),
  STRING_TEMPLATES("js.language.feature.string.templates"),
  OPTIONAL_CATCH_BINDING("js.language.feature.optional.catch.bindings"),
  BIND_EXPRESSIONS("js.language.feature.bind.expressions"),
  UNICODE_ESCAPES_WITH_BRACES("js.language.feature.unicode.escapes.with.braces"),
  TRAILING_FUNCTION_COMMA("js.language.feature.trailing.commas.in.function.parameter.lists.and.calls"),
  BIG_INT("js.language.feature.arbitrary.precision.integers"),
  OPTIONAL_CHAINING_OPERATOR("js.language.feature.optional.chaining.operator"),

  VISIBILITY_MODIFIERS("js.language.feature.class.member.visibility.modifiers"),
  PRIVATE_SHARP_SYNTAX("js.language.feature.ecmascript.syntax.for.private.members"),
  THROW_EXPRESSIONS("js.language.feature.throw.expressions"),
  DECORATOR_DECLARATIONS("js.language.feature.decorator.declarations"),
  PIPE_EXPRESSIONS("js.language.feature.pipe.expressions"),
  PARAMETER_INITIALIZERS("js.language.feature.default.parameter.values"),
  REFERENCE_NAMESPACE("js.language.feature.reference.namespace"),

  NULLISH_COALESCING("js.language.feature.nullish.coalescing"),

  /**
   * Last constant; the semicolon on the next line closes the list, so a new constant needs a comma
   * added here.
   */
  ENUMS("js.language.feature.enums")
  ;
  private final String myKey;

  JSLanguageFeature(@PropertyKey(resourceBundle = "messages.JavaScriptBundle") String key) {
    myKey = key;
  }

  /**
   * Because of this override, code that needs a stable identifier must use name(), since this text
   * depends on the bundle's locale.
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * Looked up through JavaScriptBundle.message on every call; nothing is cached in this enum.
   */
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
    return JavaScriptBundle.message(myKey);
  }
}
