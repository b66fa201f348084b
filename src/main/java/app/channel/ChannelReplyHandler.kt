/*
 * Turns one raw reply from a messaging channel into a single Result handed to a ReplySink.
 * ChannelReplyHandler is registered as a ChannelConsumer, and when the channel calls accept, the
 * reply is sorted by its shape. A list of two or more elements becomes a failure built from its
 * first three elements. A shorter list becomes success with Unit. Anything else, including null,
 * becomes a failure that names the channel. The opcode given at construction picks a branch of the
 * when, but every branch, else included, runs the same steps, so the outcome depends only on the
 * reply, and no state changes between calls.
 */
package app.channel

import callbacks.ReplySink
import messaging.ChannelConsumer

/**
 * replyTo receives every outcome, channelName is read only to build the unreachable-channel
 * message, and opcode is read only by the when in accept. All three are vals fixed at
 * construction, so one handler always reports to the same sink and always names the same channel.
 */
class ChannelReplyHandler(val replyTo: ReplySink, val channelName: String, val opcode: Int) :
  ChannelConsumer<Any> {
  // A reply list with more than one element carries an error (code, message, details);
  // a shorter list means success, anything else means the channel could not be reached.
  override fun accept(m: Any?) {
    // Values 0 through 27 have their own branches, and every other Int, negatives included, lands
    // in else. Each branch body is the same, so changing one branch alone would make that opcode
    // behave differently from all the others; a change meant for every opcode has to be made in
    // every branch.
    when (opcode) {
      0 -> {
        // The smart cast from is List<*> gives indexed access to m. Null fails this check, so a
        // missing reply takes the unreachable-channel path rather than counting as success.
        if (m is List<*>) {
          // Size is the only test for an error, and element values are not looked at before this
          // point. For example, listOf("E1", "bad", null) has size 3 and becomes a failure, while
          // listOf("ok") and an empty list both have size at most 1 and become successes.
          if (m.size > 1) {
            // Elements 0 and 1 are cast to non-null String, so they must be non-null Strings;
            // otherwise the cast throws out of accept and replyTo is never called. Element 2 is
            // cast to String?, so a null details value passes through unchanged.
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            // Result.failure takes a Throwable, so ConnectionStatus serves as the exception here,
            // and the sink gets the status back by reading the exception from the Result. The call
            // runs inside accept, on whatever thread the channel uses to deliver the reply.
            replyTo.receive(Result.failure(status))
          } else {
            // Success carries no payload. Unit only signals completion.
            replyTo.receive(Result.success(Unit))
          }
        } else {
          // Reached when m is null or any value that is not a List, such as a String or a Map.
          // With channelName "sync", the message reads: Unable to establish connection on channel:
          // 'sync'.
          val error = "Unable to establish connection on channel: '$channelName'."
          // The code "channel-error" is fixed text, while on the reply path the code comes from
          // m[0]. A sink can recognise this case by its code, unless a reply also sends
          // "channel-error" as its first element.
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      // Opcode 1, like each numbered branch after it, repeats branch 0 step for step, with the
      // same size test, the same casts and the same messages.
      1 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      2 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      3 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      4 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      5 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      6 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      7 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      8 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      9 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      10 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      11 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      12 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      13 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      14 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      15 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      16 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      17 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      18 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      19 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      20 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      21 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      22 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      23 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      24 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      25 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      26 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      27 -> {
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            replyTo.receive(Result.failure(status))
          } else {
            replyTo.receive(Result.success(Unit))
          }
        } else {
          val error = "Unable to establish connection on channel: '$channelName'."
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }

      else -> {
        // The else branch covers every opcode outside 0..27 and behaves exactly like the numbered
        // branches. An unknown opcode is not rejected; its reply is sorted the same way.
        if (m is List<*>) {
          if (m.size > 1) {
            val status = ConnectionStatus(m[0] as String, m[1] as String, m[2] as String?)
            // Delivered through replyTo.receive, the same route as every numbered opcode, so
            // failures look alike to the sink.
            replyTo.receive(Result.failure(status))
          } else {
            // A single-element list reaches here whatever that element holds, even null, so a
            // reply of listOf(null) counts as success.
            replyTo.receive(Result.success(Unit))
          }
        } else {
          // As in the numbered branches, channelName comes from the constructor value, so every
          // failure of this kind from one handler names the same channel.
          val error = "Unable to establish connection on channel: '$channelName'."
          // On each path that does not throw, one accept call leads to exactly one receive call,
          // and nothing is retried or queued. If the channel never calls accept, the sink receives
          // nothing from this handler.
          replyTo.receive(Result.failure(ConnectionStatus("channel-error", error, "")))
        }
      }
    }
  }
}
