package app.channel

import callbacks.ReplySink
import messaging.ChannelConsumer
import results.ResultCompletion
import unnamed.ReplyHelpers

/**
 * Consumes one reply from the named channel and forwards the outcome to replyTo. The handler
 * stores opcode but keeps no other state, so one instance can be reused only if the sink accepts
 * repeated deliveries.
 */
class ChannelReplyHandler(val replyTo: ReplySink, val channelName: String, val opcode: Int) :
  ChannelConsumer<Any> {
  // A reply list with more than one element carries an error (code, message, details);
  // a shorter list means success, anything else means the channel could not be reached.
  override fun accept(m: Any?) {
    // Every opcode branch, including else, runs the same steps, so the outcome depends only on the
    // shape of m. A change to one branch must be copied to all of them, or opcodes will start
    // behaving differently.
    when (opcode) {
      0 -> {
        // A null reply is not a List, so it takes the connection-error path below, as any non-list
        // value does.
        if (m is List<*>) {
          // Lists of size 0 or 1 both count as success. The single element's value is never read,
          // so a channel reply such as [null] or [] completes normally.
          if (m.size > 1) {
            // Elements 0 and 1 are cast to non-null String and element 2 to String?. A non-string
            // code or message throws ClassCastException here, before anything reaches replyTo.
            // Only the details entry may be null.
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            // The failure carries the channel's own code, message and details unchanged, so
            // callers see exactly what the other side reported.
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            // Success carries no payload. Unit only signals completion.
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          // For channelName = "auth", this yields: Unable to establish connection on channel:
          // 'auth'.
          val error = "Unable to establish connection on channel: '$channelName'."
          // "channel-error" is the local code for an unreachable channel. Details are the empty
          // string rather than null, unlike a remote error whose details may be null.
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      1 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            // Same three-entry read as in opcode 0: string casts on code and message, nullable
            // details.
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          // Same message format as opcode 0. Only channelName varies, never the opcode.
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      2 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      3 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      4 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      5 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      6 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      7 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      8 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      9 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      10 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      11 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      12 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      13 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      14 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      15 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      16 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      17 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      18 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      19 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      20 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      21 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      22 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      23 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      24 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      25 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      26 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      27 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }

      else -> {
        // Opcodes outside 0..27 still get a full reply, so replyTo is always answered whatever
        // opcode the handler was built with.
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            // Delivered through ReplyHelpers.deliver, the same route as every numbered opcode, so
            // failures look alike to the sink.
            ReplyHelpers.deliver(Result.failure(status), replyTo)
          } else {
            ResultCompletion.completeWith(Unit, replyTo)
          }
        } else {
          // This text is identical for every opcode, so the message alone cannot tell which call
          // failed. Only channelName appears in it.
          val error = "Unable to establish connection on channel: '$channelName'."
          ReplyHelpers.deliver(Result.failure(ConnectionStatus("channel-error", error, "")), replyTo)
        }
      }
    }
  }
}
