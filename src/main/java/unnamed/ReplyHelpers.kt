package unnamed

import callbacks.ReplySink

object ReplyHelpers {
  /** Hands outcome to sink. */
  fun deliver(outcome: Result<Any>, sink: ReplySink) = sink.receive(outcome)
}
