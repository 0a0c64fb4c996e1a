package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;

/**
 * An evaluable type that stands for what owns properties; type evaluation passes it on unsubstituted where the resolver asks
 * for such types (JSEvaluableTypeResolver.willPassPropertiesOwnerTypes), so its properties are looked up lazily.
 */
public interface JSPropertiesOwnerType extends JSType {
}
