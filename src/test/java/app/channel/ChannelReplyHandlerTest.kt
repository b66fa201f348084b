/*
 * Checks that ChannelReplyHandler turns each channel reply into exactly one ReplySink outcome for
 * opcodes 0 to 28. An empty or one-element list succeeds with Unit, a three-element list becomes a
 * ConnectionStatus built from its elements, and null or a non-list becomes a channel-error naming
 * the channel.
 */
package app.channel

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ChannelReplyHandlerTest {
  /** Feeds reply to a handler on channel "auth" for each opcode 0..27 and 28, and returns the one outcome of each. */
  private fun outcomes(reply: Any?) = (0..28).map { opcode ->
    val received = mutableListOf<Result<Any>>()
    // The sink only collects outcomes, and single() fails the test unless accept delivered exactly
    // one.
    ChannelReplyHandler({ received += it }, "auth", opcode).accept(reply)
    received.single()
  }

  private fun assertStatus(code: String, message: String, details: String?, outcome: Result<Any>) {
    val status = outcome.exceptionOrNull() as ConnectionStatus
    assertEquals(listOf(code, message, details), listOf(status.code, status.message, status.details))
  }

  @Test
  fun shortListIsSuccess() {
    for (reply in listOf(listOf(), listOf("x"))) {
      outcomes(reply).forEach { assertEquals(Unit, it.getOrThrow()) }
    }
  }

  @Test
  fun longerListIsRemoteError() {
    outcomes(listOf("E42", "bad input", "field name")).forEach { assertStatus("E42", "bad input", "field name", it) }
    // A null third element must reach the status as null details, not an empty string.
    outcomes(listOf("E42", "bad input", null)).forEach { assertStatus("E42", "bad input", null, it) }
  }

  @Test
  fun nonListIsChannelError() {
    for (reply in listOf(null, "reply")) {
      outcomes(reply).forEach {
        // Here details is an empty string, unlike the null that a remote error may carry.
        assertStatus("channel-error", "Unable to establish connection on channel: 'auth'.", "", it)
      }
    }
  }
}
