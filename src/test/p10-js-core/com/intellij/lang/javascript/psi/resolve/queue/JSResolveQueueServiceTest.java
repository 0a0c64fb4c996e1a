package com.intellij.lang.javascript.psi.resolve.queue;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.application.Experiments;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A file's resolve queue shares the resolving of its references between threads; the references in the priority range
 * go first, and a thread that finds its reference taken resolves the others meanwhile.
 */
class JSResolveQueueServiceTest {
  private static final String EXPERIMENT = "js.balance.tasks.for.inspection.pass";

  @Test
  void queueHandsOutOneLockPerReference(@TempDir Path folder) {
    HostProject project = new HostProject(folder);
    assertNull(JSResolveQueueService.getInstance(project));
    Experiments.getInstance().setFeatureEnabled(EXPERIMENT, true);
    try {
      JSResolveQueueService service = JSResolveQueueService.getInstance(project);
      PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("q.js", JavaScriptFileType.INSTANCE, "a;\nb;\nc;\n");
      List<JSReferenceExpression> refs = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class));
      JSReferenceExpression c = refs.get(2);
      service.initQueue(file, c.getTextRange());
      // only threads that ask for it use a queue
      assertNull(service.findQueue(c));
      service.setUseResolveQueue(true);
      JSResolveQueue queue = service.findQueue(c);
      assertSame(queue, service.findQueue(refs.get(0)));

      JSResolveLock owned = queue.acquireLock(c);
      assertFalse(owned.isDone());
      // c is being resolved elsewhere: this thread resolves a and b, then goes on without c's result
      assertNull(queue.acquireLock(c));
      assertTrue(queue.acquireLock(refs.get(0)).isDone());
      assertTrue(queue.acquireLock(refs.get(1)).isDone());
      owned.complete();
      assertSame(owned, queue.acquireLock(c));
    }
    finally {
      Experiments.getInstance().setFeatureEnabled(EXPERIMENT, false);
      project.getService(JSResolveQueueService.class).setUseResolveQueue(false);
    }
  }
}
