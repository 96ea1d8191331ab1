/*
 * Decodes the JSON text of a camera property-change event into nested serializable classes through
 * one shared Json instance, with absent properties read as null.
 */
package sse.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A "Camera.PropertiesChanged" event: {"data":{"properties":{"enabled":..,"recording":..}}}.
 * Either property may be missing from an event.
 */
@Serializable
data class CameraProperties(val data: Data) {
    @Serializable
    data class Data(val properties: Properties)

    @Serializable
    data class Properties(val enabled: Boolean? = null, val recording: Boolean? = null)

    companion object {
        /**
         * Unknown keys are ignored, so extra fields in an event do not make decoding fail.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): CameraProperties = json.decodeFromString(serializer(), text)
    }
}
