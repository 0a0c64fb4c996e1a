// Stand-in for the CSS plug-in's CssRulesetList: the rulesets of a stylesheet or an at-rule, one after another.
package com.intellij.psi.css;

public interface CssRulesetList extends CssElement {
}
