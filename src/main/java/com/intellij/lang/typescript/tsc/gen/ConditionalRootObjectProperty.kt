/*
 * Lists the property keys a conditional root object carries, as TscObjectProperty constants.
 */
package com.intellij.lang.typescript.tsc.gen

enum class ConditionalRootObjectProperty : TscObjectProperty  {
  aliasSymbol,
aliasTypeArguments,
checkType,
extendsType,
inferTypeParameters,
instantiations,
isDistributive,
node,
outerTypeParameters,

}
