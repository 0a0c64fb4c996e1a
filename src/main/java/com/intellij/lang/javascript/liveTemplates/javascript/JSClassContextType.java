/*
 * Concrete class context type whose whole check is inherited from JSClassContextTypeBase.
 */
package com.intellij.lang.javascript.liveTemplates.javascript;

import com.intellij.lang.javascript.liveTemplates.JSClassContextTypeBase;

public class JSClassContextType extends JSClassContextTypeBase {
}
