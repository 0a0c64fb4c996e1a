// Stand-in for the host platform's BaseRemoteProcessHandler: the process handler of remote processes, named here only as the requestor of stored credentials.
package com.intellij.remote;

public abstract class BaseRemoteProcessHandler {
}
