package app.channel

import callbacks.ReplySink

/** Plays the caller and the channel: one handler, fed a success, an error and no reply. */
fun main() {
  val sink = ReplySink { outcome ->
    outcome.fold(
      { println("success: $it") },
      { val s = it as ConnectionStatus; println("failure: ${s.code}, ${s.message}, ${s.details}") })
  }
  val handler = ChannelReplyHandler(sink, "auth", 0)
  // An empty list reports success.
  handler.accept(listOf<Any?>())
  // Code, message and details become a ConnectionStatus failure.
  handler.accept(listOf("E42", "bad input", "field name"))
  handler.accept(null)
}
