/*
 * Deprecated ES6 statement context type that adds nothing to JSStatementContextTypeBase.
 */
package com.intellij.lang.javascript.liveTemplates.ecmascript6;

import com.intellij.lang.javascript.liveTemplates.JSStatementContextTypeBase;

@Deprecated
public class ES6StatementContextType extends JSStatementContextTypeBase {
}
