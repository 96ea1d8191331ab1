package app.reel

import kotlinx.serialization.Serializable

/** One battery of a [PowerData] report: its charge level in percent and its state text. */
@Serializable
data class BatteryState(val level: Int? = null, val state: String? = null)
