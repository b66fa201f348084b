package core

/** The value a success with no payload carries. */
enum class UnitValue { INSTANCE }
