package com.intellij.lang.typescript.tsc.gen

/**
 * symbol is restated from InstantiableType and stays nullable, while type is required.
 */
interface StringMappingType : InstantiableType {
  //region inherited
  //InstantiableType
  override val symbol: Symbol?
  //endregion
  val type: Type
}
