// Stand-in for the script debugger's RemoteVmConnection: a VM connection over a socket to a host and port.
package org.jetbrains.debugger.connection

import org.jetbrains.debugger.Vm
import java.net.InetSocketAddress

abstract class RemoteVmConnection<VmT : Vm> : VmConnection<VmT>() {
  var address: InetSocketAddress? = null
    protected set
}
