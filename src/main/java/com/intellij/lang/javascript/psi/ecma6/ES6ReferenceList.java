package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;

/**
 * PSI of the extends list of an ES6 class ({@code extends Base}).
 */
public interface ES6ReferenceList extends JSReferenceList {
}
