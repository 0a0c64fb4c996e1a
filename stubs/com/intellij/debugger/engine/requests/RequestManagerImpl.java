// Stand-in for the host Java debugger's RequestManagerImpl: makes the debuggee's event requests and hands prepared classes to their requestors.
package com.intellij.debugger.engine.requests;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.Location;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RequestManagerImpl {
  private static final Object REQUESTOR = ClassPrepareRequestor.class;

  private final VirtualMachine myVirtualMachine;

  public RequestManagerImpl(@Nullable VirtualMachine virtualMachine) {
    myVirtualMachine = virtualMachine;
  }

  /** A request for classes matching the pattern, or null without a debuggee. */
  public @Nullable ClassPrepareRequest createClassPrepareRequest(@NotNull ClassPrepareRequestor requestor, @NotNull String pattern) {
    if (myVirtualMachine == null) {
      return null;
    }
    ClassPrepareRequest request = myVirtualMachine.eventRequestManager().createClassPrepareRequest();
    request.addClassFilter(pattern);
    request.putProperty(REQUESTOR, requestor);
    return request;
  }

  /** A breakpoint request at the location, kept under its requestor; not yet enabled. */
  public @NotNull BreakpointRequest createBreakpointRequest(@NotNull Object requestor, @NotNull Location location) {
    BreakpointRequest request = location.virtualMachine().eventRequestManager().createBreakpointRequest(location);
    request.putProperty(REQUESTOR, requestor);
    return request;
  }

  /** Deletes the breakpoint requests made for the requestor. */
  public void deleteRequest(@NotNull Object requestor) {
    if (myVirtualMachine == null) {
      return;
    }
    List<BreakpointRequest> requests = new ArrayList<>(myVirtualMachine.eventRequestManager().breakpointRequests());
    requests.removeIf(request -> request.getProperty(REQUESTOR) != requestor);
    myVirtualMachine.eventRequestManager().deleteEventRequests(requests);
  }

  public void processClassPrepared(@NotNull DebugProcess process, @NotNull ClassPrepareEvent event) {
    ClassPrepareRequestor requestor = (ClassPrepareRequestor)event.request().getProperty(REQUESTOR);
    if (requestor != null) {
      requestor.processClassPrepare(process, event.referenceType());
    }
  }
}
