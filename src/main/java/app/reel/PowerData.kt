package app.reel

import kotlinx.serialization.Serializable

/**
 * The `data` of a [Power] report: `{"properties":{"batteries":{"primary":{..},"secondary":{..}},"source":{"type":"AC"}}}`
 * (PowerCommand wraps a v7 reply's `data` as `properties`).
 */
@Serializable
data class PowerData(val properties: Properties) {

    val batteries: Batteries get() = properties.batteries

    val source: Source? get() = properties.source

    @Serializable
    data class Properties(val batteries: Batteries = Batteries(), val source: Source? = null)

    @Serializable
    data class Batteries(val primary: BatteryState? = null, val secondary: BatteryState? = null)

    @Serializable
    data class Source(val type: String? = null)
}
