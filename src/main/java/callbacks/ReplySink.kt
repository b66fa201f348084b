package callbacks

/**
 * The caller's sink for the outcome of one call: a success, or a failure whose exception is an
 * app.channel.ConnectionStatus. The library's caller implements it.
 */
fun interface ReplySink {
  /**
   * The tests expect exactly one outcome for each handler accept.
   */
  fun receive(outcome: Result<Any>)
}
