/*
 * Works out which values a switch statement's cases can take and which ones its case clauses
 * already cover. The switch expression's type is expanded down to literals, enums, enum members or
 * unions, and getAllCaseVariants flattens that type into JSEnumValue entries. getExistingVariants
 * builds entries of the same kind from each case expression, first exchanging a bare literal for
 * the matching enum member when the switch type is an enum. Both sides are keyed by the normalized
 * JSEnumValue.value, so callers can compare them as sets, and the class holds no state between
 * calls.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only static helpers and two records, with no fields, so every result depends only on the
 * arguments and the resolved types.
 */
public final class JSSwitchBranchesProcessor {

  /**
   * Null is returned when the statement or its switch expression is absent; otherwise the inferred
   * expression type goes through expandTypeForSwitch, giving the same expanded type that both
   * variant listings rely on.
   */
  public static @Nullable JSType findTypeForCases(@Nullable JSSwitchStatement switchStatement) {
    if (switchStatement == null) {
      return null;
    }
    JSExpression expression = switchStatement.getSwitchExpression();
    if (expression == null) {
      return null;
    }
    JSType expressionJSType = JSResolveUtil.getExpressionJSType(expression);
    return expandTypeForSwitch(expressionJSType);
  }

  /**
   * Expands type for switch statement until it reaches literal, nominal or compound type
   */
  public static @Nullable JSType expandTypeForSwitch(@Nullable JSType jsType) {
    JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(jsType);
    // Recursive expansion can still leave a generic with unfinished substitution; completing it
    // lets the instanceof checks in getAllCaseVariants see the concrete literal, enum or union
    // type.
    if (expanded instanceof JSTypeWithIncompleteSubstitution) {
      expanded = ((JSTypeWithIncompleteSubstitution)expanded).substituteCompletely();
    }
    return JSTypeUtils.getValuableType(expanded);
  }

  /**
   * Passes false, so literal types that allow widening still produce a case value here.
   */
  public static List<@NotNull JSEnumValue> getAllCaseVariants(JSSwitchStatement switchStatement) {
    return getAllCaseVariants(findTypeForCases(switchStatement), false);
  }

  /**
   * A single primitive literal gives one value, an enum member type gives that member, a whole
   * enum gives one value per field that yields an enum literal, and a union gives the
   * concatenation of its members; any other type gives an empty list. For example, "a" | "b"
   * yields two entries with values "a" and "b", each carrying its valueAsString.
   */
  public static @NotNull List<@NotNull JSEnumValue> getAllCaseVariants(@Nullable JSType type, boolean preventGenerateClausesWithWidenType) {
    if (type instanceof JSStringLiteralTypeImpl ||
        type instanceof JSNumberLiteralTypeImpl ||
        type instanceof JSBooleanLiteralTypeImpl ||
        type instanceof JSBigIntLiteralTypeImpl) {
      // With the flag set, a widenable literal yields nothing, and inside a union that empties the
      // whole result through the check below.
      if (preventGenerateClausesWithWidenType && ((JSPrimitiveLiteralType<?>)type).allowWidening()) {
        return ContainerUtil.emptyList();
      }
      Object literal = ((JSPrimitiveLiteralType<?>)type).getLiteral();
      return Collections.singletonList(new JSEnumValue(literal, null, ((JSPrimitiveLiteralType<?>)type).getValueAsString()));
    }
    else if (type instanceof JSResolvableType resolvableType) {
      ArrayList<@NotNull JSEnumValue> arrayList = new ArrayList<>();
      JSResolvedTypeInfo typeInfo = resolvableType.resolveType();
      // An enum member type is handled before the whole-enum case and contributes at most one
      // value; a member without an owning enum contributes none.
      if (typeInfo.isEnumLiteral()) {
        TypeScriptEnumField typeScriptEnumField = typeInfo.getDeclarationOfType(TypeScriptEnumField.class);
        TypeScriptEnum owner = typeScriptEnumField != null ? typeScriptEnumField.getOwner() : null;
        if (typeScriptEnumField != null && owner != null) {
          addValueFromField(typeScriptEnumField, owner, arrayList);
        }
      }
      else if (typeInfo.isEnum()) {
        TypeScriptEnum enumeration = typeInfo.getDeclarationOfType(TypeScriptEnum.class);
        if (enumeration != null) {
          for (JSField field : enumeration.getFields()) {
            addValueFromField(field, enumeration, arrayList);
          }
        }
      }
      // An enum type whose declaration cannot be found returns an empty list, which again blanks
      // out any union containing it.
      return arrayList;
    }
    else if (type instanceof JSUnionType unionType) {
      ArrayList<@NotNull JSEnumValue> arrayList = new ArrayList<>();
      for (JSType t : unionType.getTypes()) {
        List<@NotNull JSEnumValue> valuesFromUnionType = getAllCaseVariants(t, preventGenerateClausesWithWidenType);
        // One member without variants aborts the union, so a type such as "a" | string gives no
        // variants at all instead of a partial list that would look exhaustive.
        if (valuesFromUnionType.isEmpty()) {
          return Collections.emptyList();
        }
        arrayList.addAll(valuesFromUnionType);
      }
      return arrayList;
    }
    return Collections.emptyList();
  }

  /**
   * Fields whose created type is not a TypeScriptEnumLiteralType are skipped without error.
   */
  private static void addValueFromField(JSField field, TypeScriptEnum owner, ArrayList<@NotNull JSEnumValue> arrayList) {
    JSEnumValue enumValue = getEnumValue(owner, field);
    if (enumValue != null) {
      arrayList.add(enumValue);
    }
  }

  /**
   * The entry stores the literal as its value and the field's qualified name, leaving
   * valueAsString null, so asPropertyName prints the member reference rather than the raw value.
   */
  private static @Nullable JSEnumValue getEnumValue(@NotNull TypeScriptEnum enumeration, @NotNull JSFieldVariable enumField) {
    JSType literalType = createEnumLiteralType(enumeration, enumField);
    return literalType instanceof TypeScriptEnumLiteralType<?> enumLiteralType
           ? new JSEnumValue(enumLiteralType.getLiteral(), enumField.getQualifiedName(), null) : null;
  }

  /**
   * Generates the collection of all values to which the {@code case JSExpression} is matched in {@code switch} statement
   *
   * @return the collection of all variants, example: {@code {0, 1, 2}, {a, b, c}, {}, {1, 2}, {a}}
   */
  public static @NotNull List<@NotNull JSCaseClauseValue> getExistingVariants(@Nullable JSSwitchStatement statement) {
    if (statement == null) {
      return ContainerUtil.emptyList();
    }
    List<@NotNull JSCaseClauseValue> existingTypes = new ArrayList<>();
    // The switch type is computed once and shared by all clauses, so every case expression is
    // matched against the same expanded type.
    JSType typeForCases = findTypeForCases(statement);
    for (JSCaseClause clause : statement.getCaseClauses()) {
      // A clause can contribute zero or several values, and each value is paired with the clause
      // it came from.
      existingTypes.addAll(ContainerUtil.map(getExistingVariants(clause, typeForCases), it -> new JSCaseClauseValue(clause, it)));
    }
    return existingTypes;
  }

  public static @NotNull List<@NotNull JSEnumValue> getExistingVariants(@NotNull JSCaseClause clause, @Nullable JSType typeForCases) {
    JSExpression caseExpression = clause.getCaseExpression();
    // A literal case such as 1 under an enum-typed switch is replaced by the enum member whose
    // constant is 1, so its value and name line up with those from getAllCaseVariants.
    JSType jsType = replaceByEnumConstantOrLiteralIfNeeded(JSResolveUtil.getExpressionJSType(caseExpression),
                                                           caseExpression,
                                                           typeForCases);
    if (jsType != null) {
      return getAllCaseVariants(jsType, false);
    }
    return Collections.emptyList();
  }

  /**
   * Only the normalized values are kept, so clauses that list the same value collapse into one set
   * element.
   */
  public static @NotNull Set<@Nullable Object> getExistingValues(@NotNull List<JSCaseClauseValue> caseClausesToDelete) {
    return caseClausesToDelete.stream()
      .map(caseClauseValue -> caseClauseValue.value().value())
      .collect(Collectors.toSet());
  }

  /**
   * Class which stores which JSEnumValue belongs to which JSCaseClause
   */
  public record JSCaseClauseValue(@NotNull JSCaseClause clause, @NotNull JSEnumValue value) {
  }

  /**
   * Represents enum value visually in case expression. Can be in the form of a number, string, "union" lowered in the switch, member expression
   *
   * @param value Represents the normalized value, for example "1", "0", "a", "b". Used for filter values
   */
  public record JSEnumValue(@NotNull Object value, @Nullable String enumFieldName, @Nullable String valueAsString) {

    /**
     * @return property name for {@code JSObjectLiteralExpression}, example: {@code 1, "a", E1.AA}
     */
    public @NotNull String asPropertyName(char quote) {
      // The enum field name wins, then valueAsString, then the raw value, which is quoted with the
      // given character only when it is a String. For example, value a with both names null and
      // quote ' gives 'a', while the number 1 gives 1.
      String name =
        enumFieldName != null ? enumFieldName : valueAsString != null ? valueAsString : (value instanceof String ? String.valueOf(quote) + value + quote : value.toString());
      return name;
    }
  }

  private static @Nullable JSType replaceByEnumConstantOrLiteralIfNeeded(@Nullable JSType jsType,
                                                                         @Nullable JSExpression expression,
                                                                         @Nullable JSType typeForCases) {
    // Without an expression there is nothing to match, so the inferred type is returned unchanged.
    if (expression == null) return jsType;
    // A literal case is looked up against the switch type for an enum member with the same
    // constant value.
    if (jsType instanceof JSLiteralType) {
      JSType enumFieldOrLiteral = findMatch(jsType, typeForCases, JSSwitchBranchesProcessor::findMatchForLiteral);
      if (enumFieldOrLiteral != null) {
        return enumFieldOrLiteral;
      }
    }
    else if(jsType instanceof JSTypeImpl jsTypeImpl){
      JSResolvedTypeInfo typeInfo = jsTypeImpl.resolveType();
      if (typeInfo.isEnumLiteral()) {
        JSType enumFieldOrLiteral = findMatch(jsType, typeForCases, JSSwitchBranchesProcessor::findMatchForEnum);
        if (enumFieldOrLiteral != null) {
          return enumFieldOrLiteral;
        }
      }
    }
    return jsType;
  }

  private static @Nullable JSType findMatch(@NotNull JSType jsType,
                                            @Nullable JSType typeForCases,
                                            @NotNull BiFunction<? super JSType, ? super JSType, ? extends JSType> matchFinder) {
    // The whole switch type is tried first, then each union member in order, and the first match
    // found is returned.
    JSType enumFieldOrLiteral = matchFinder.apply(jsType, typeForCases);
    if (enumFieldOrLiteral != null) {
      return enumFieldOrLiteral;
    }
    if (typeForCases instanceof JSUnionType unionType) {
      for (JSType subType : unionType.getTypes()) {
        JSType matchingEnumField = matchFinder.apply(jsType, subType);
        if (matchingEnumField != null) {
          return matchingEnumField;
        }
      }
    }
    return null;
  }

  private static @Nullable JSType findMatchForLiteral(@Nullable JSType jsType, @Nullable JSType typeForCases) {
    // Only a plain JSTypeImpl switch type can be an enum or enum member, so literal switch types
    // fall through to null.
    if (typeForCases instanceof JSTypeImpl jsTypeImpl && jsType instanceof JSLiteralType literalType) {
        JSType matchingEnumField = findMatchingEnumType(literalType, jsTypeImpl);
        if (matchingEnumField != null) {
          return matchingEnumField;
        }
      }
    return null;
  }

  private static @Nullable JSType findMatchForEnum(@Nullable JSType jsType, @Nullable JSType typeForCases) {
    // The roles are reversed here: the switch type must be the literal and the case type the enum
    // member.
    if (typeForCases instanceof JSLiteralType literalType && jsType instanceof JSTypeImpl jsTypeImpl) {
      JSType matchingEnumField = findMatchingEnumType(literalType, jsTypeImpl);
      if (matchingEnumField != null) {
        return jsType;
      }
    }
    return null;
  }

  /**
   * There are two routes. If the type's own enum constant equals the literal, the type itself is
   * returned, as for a member with constant 1 matched against 1. Otherwise, for an enum with
   * literal values, the fields are scanned in declaration order and the first field with a
   * matching constant is turned into its enum member type.
   */
  private static @Nullable JSType findMatchingEnumType(@NotNull JSLiteralType literalType, @NotNull JSTypeImpl enumOrEnumLiteral) {
    JSResolvedTypeInfo typeInfo = enumOrEnumLiteral.resolveType();
    EnumConstantValue value = typeInfo.getEnumConstValue();
    if (matchesConstantValue(literalType, value)) {
      return enumOrEnumLiteral;
    }
    if (typeInfo.isEnumWithLiteralValues()) {
      Collection<TypeScriptEnum> enums = typeInfo.getDeclarationsOfType(TypeScriptEnum.class);
      //if there are two enums with the same literal values, we cannot infer which one should be used
      if (enums.size() != 1) {
        return null;
      }
      TypeScriptEnum typeForCases = enums.iterator().next();
      for (JSField field : typeForCases.getFields()) {
        if (field instanceof TypeScriptEnumField tsFiled) {
          EnumConstantValue constantValue = tsFiled.getConstantValue();
          if (matchesConstantValue(literalType, constantValue)) {
            return createEnumLiteralType(typeForCases, field);
          }
        }
      }
    }
    return null;
  }

  private static boolean matchesConstantValue(@NotNull JSLiteralType literalType,
                                              @NotNull EnumConstantValue value) {
    // Only string and number literals can match, a string against the constant's string value and
    // a number against its numeric value, so boolean and bigint literals never match an enum
    // constant.
    return (literalType instanceof JSStringLiteralTypeImpl stringLiteralType
            && stringLiteralType.getLiteral().equals(value.getStringValue())) ||
           (literalType instanceof JSNumberLiteralTypeImpl numberLiteralType
            && numberLiteralType.getLiteral().equals(value.getNumericValue()));
  }

  private static @NotNull JSType createEnumLiteralType(@NotNull TypeScriptEnum enumeration, @NotNull JSFieldVariable enumField) {
    // requireNonNullElse keeps a null enum name from being passed to the factory, and the type
    // source is built from the field itself.
    String qualifiedName = Objects.requireNonNullElse(enumeration.getQualifiedName(), "");
    return JSNamedTypeFactory.createEnumLiteralType(qualifiedName, enumField,
                                                    JSTypeSourceFactory.createTypeSource(enumField, true));
  }
}
