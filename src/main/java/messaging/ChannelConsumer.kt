package messaging

/** What a channel calls, once, with the reply to a call. */
interface ChannelConsumer<T> {
  /**
   * A null m stands for no reply and still needs handling.
   */
  fun accept(m: T?)
}
