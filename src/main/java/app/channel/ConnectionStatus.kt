package app.channel

/** A failed call: the code, message and details that the channel, or this library, reported. */
class ConnectionStatus(val code: String, override val message: String, val details: String?) : Exception(message)
