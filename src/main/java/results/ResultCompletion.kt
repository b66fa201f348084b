package results

import callbacks.ReplySink

object ResultCompletion {
  /** Hands sink a successful outcome that carries value. */
  fun completeWith(value: Any, sink: ReplySink) = sink.receive(Result.success(value))
}
