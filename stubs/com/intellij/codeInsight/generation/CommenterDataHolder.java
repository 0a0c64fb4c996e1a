// Stand-in for the host platform's CommenterDataHolder: the state a self-managing commenter keeps while it comments.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class CommenterDataHolder extends UserDataHolderBase {
}
