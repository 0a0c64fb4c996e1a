/*
 * Final concrete top-level statement context type whose whole check comes from
 * JSTopLevelStatementTypeBase.
 */
package com.intellij.lang.javascript.liveTemplates.javascript;

import com.intellij.lang.javascript.liveTemplates.JSTopLevelStatementTypeBase;

public final class JSTopLevelStatementContextType extends JSTopLevelStatementTypeBase {
}
