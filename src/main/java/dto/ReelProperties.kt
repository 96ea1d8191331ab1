package dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A "Reel.PropertiesChanged" event: {"data":{"properties":{"reelType":..,"enabled":..}}}. Either
 * property may be missing from an event.
 */
@Serializable
data class ReelProperties(val data: Data) {
    @Serializable
    data class Data(val properties: Properties)

    @Serializable
    data class Properties(val reelType: String? = null, val enabled: Boolean? = null)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): ReelProperties = json.decodeFromString(serializer(), text)
    }
}
