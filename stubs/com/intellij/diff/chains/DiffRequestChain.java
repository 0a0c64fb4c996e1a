// Stand-in for the host platform's DiffRequestChain: the requests a diff window steps through, with user data.
package com.intellij.diff.chains;

import com.intellij.openapi.util.UserDataHolder;

public interface DiffRequestChain extends UserDataHolder {
}
