package support

object KotlinHelpers {
  /** A failed outcome that carries status. */
  fun createFailure(status: Throwable): Result<Any> = Result.failure(status)
}
