/*
 * Checks how getErrorDescriptor turns Grazie HTTP status exceptions into error descriptors. The
 * first test covers a 400 whose JSON body names context_length_exceeded, a 400 caused by a
 * connection failure, and a 400 body that cannot be parsed. The second covers status 477 under the
 * default licence type and under Pro. Actionable descriptors carry a reason and an action that the
 * UI can offer.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.ml.llm.core.license.AILicenseTypeStorage
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ConnectException
import java.nio.file.Path

class GrazieErrorUtilTest {
  @Test
  fun `a request too long for the model offers a new chat, other bad requests leave it to their cause`() {
    // The body starts with a status prefix before the JSON, and the code field inside it still
    // decides the reason.
    val tooLong = HTTPStatusException.BadRequest("400: {\"error\":{\"code\":\"context_length_exceeded\"}}").getErrorDescriptor()
    assertEquals(GrazieErrorEnum.ContentLengthExceeded, tooLong!!.reason)
    assertSame(ErrorStateAction.CreateNewChat, (tooLong as ErrorStateDescriptor.Actionable).action)

    // The code is not recognised, so the descriptor follows the cause: a ConnectException leads to
    // a plain retry.
    val offline = HTTPStatusException.BadRequest("{\"error\":{\"code\":\"other\"}}").apply { initCause(ConnectException()) }
    assertSame(ErrorStateAction.DefaultRetry, (offline.getErrorDescriptor() as ErrorStateDescriptor.Actionable).action)
    // A body that is not JSON and has no cause gives no descriptor at all.
    assertNull(HTTPStatusException.BadRequest("{not json}").getErrorDescriptor())
  }

  @Test
  fun `a used-up prompt quota offers unlimited access on a trial and support on Pro`(@TempDir folder: Path) {
    // The host is launched only so that the licence storage service exists.
    Launcher.run(arrayOf(folder.toString())) {}
    val storage = AILicenseTypeStorage.instance
    // In the default licence state, status 477 counts as out of quota and offers unlimited access.
    val trial = HTTPStatusException.of(477, null).getErrorDescriptor() as ErrorStateDescriptor.Actionable
    assertEquals(GrazieErrorEnum.OutOfQuota, trial.reason)
    assertSame(ErrorStateAction.GetUnlimitedAccess, trial.action)
    // Switching the storage to Pro changes only the action offered for the same status.
    storage.setPro(true)
    try {
      assertSame(ErrorStateAction.ContactSupport, (HTTPStatusException.of(477, null).getErrorDescriptor() as ErrorStateDescriptor.Actionable).action)
    }
    finally {
      // Resets the selected type even if the assertion fails, so later tests see the default
      // licence state.
      storage.state.selectedType = AILicenseTypeStorage.SelectedLicenseType.NONE
    }
  }
}
