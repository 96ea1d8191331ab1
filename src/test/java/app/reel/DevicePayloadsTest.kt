/*
 * Each test decodes one literal device payload through a serializer's INSTANCE and checks the
 * typed fields and the values derived from them. A missing required list makes decoding fail,
 * while absent optional fields come back null or empty.
 */
package app.reel

import belvolin.BelvoLin
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Decodes the device's JSON payloads the way CamerasCommand, CaptureCommand, PowerCommand and the OSD do. */
class DevicePayloadsTest {

    /**
     * Unknown keys such as "extra" and "other" in the payloads below are skipped instead of
     * failing the decode.
     */
    private val lenient = Json { ignoreUnknownKeys = true }

    @Test
    fun cameraStatusWithItsObjects() {
        val status = lenient.decodeFromString(
            CameraStatus.Serializer.INSTANCE,
            """{"data":{"objects":[{"camera":{"name":"main","hdrEnabledAsync":true,"ledBrightness":5,"truSenseCameraType":2},
               "features":{"autorotate":true,"digitalSL":false,"mechanicalSL":false,"hdr":true,"microphone":true,"tiling":false,"tiltSense":true}}]}}"""
        ) as CameraStatus
        val objects = status.data.objects
        assertEquals(1, objects.size)
        val obj = objects[0] as CameraObject
        assertTrue(obj.features.tiltSense)
        assertFalse(obj.features.digitalSL)
        // Only a substring is checked, so the object's full text may carry more around the
        // camera's part.
        assertTrue(obj.toString().contains("Camera(name=main, hdrEnabledAsync=true, ledBrightness=5, truSenseCameraType=2)"))
    }

    @Test(expected = SerializationException::class)
    fun cameraStatusWithoutObjectsIsRejected() {
        // Decoding throws when "objects" is missing, so the list has no default.
        lenient.decodeFromString(CameraStatus.Serializer.INSTANCE, """{"data":{}}""")
    }

    @Test
    fun captureActiveOnlyWithEntries() {
        // hasActive is true only for a non-empty "active" list; an empty list, or no key at all,
        // gives false.
        assertTrue((lenient.decodeFromString(Capture.Serializer.INSTANCE, """{"active":["video"],"extra":1}""") as Capture).hasActive())
        assertFalse((lenient.decodeFromString(Capture.Serializer.INSTANCE, """{"active":[],"inactive":["photo"]}""") as Capture).hasActive())
        assertFalse((lenient.decodeFromString(Capture.Serializer.INSTANCE, "{}") as Capture).hasActive())
    }

    @Test
    fun powerReportsPrimaryAndSecondaryBattery() {
        // This Json does not ignore unknown keys, so each key in this payload must be one the
        // serializer knows.
        val power = Json { isLenient = true }.decodeFromString(
            Power.Serializer.INSTANCE,
            """{"data":{"properties":{"batteries":{"primary":{"level":87,"state":"Charging"}},"source":{"type":"AC"}}}}"""
        ) as Power
        // The charge comes from primary.level, 87, as a Long, while chargeLevel carries that
        // battery's state text.
        assertEquals(87L, power.resolveCharge())
        assertEquals("Charging", power.chargeLevel)
        assertNull(power.label)
        assertNull(power.rawCharge)
        assertEquals("AC", power.data.source?.type)
    }

    @Test
    fun belvoLinReadsSnakeCaseAliasesAndResolvesChargeByType() {
        fun report(type: String) = lenient.decodeFromString(
            BelvoLin.BelvoLinSerializer.INSTANCE,
            """{"cell_1_v_sense":3900,"charge_level":"Full","charge_percent":80,"type":"$type","v_sense":16000,"other":0}"""
        )
        // The type picks the charge source: "Lucid" uses charge_percent (80), "Ridgid" uses
        // v_sense (16000), and "Generic" gives 0.
        assertEquals("Full", report("Lucid").chargeLevel)
        assertEquals(80L, report("Lucid").resolveCharge())
        assertEquals(16000L, report("Ridgid").resolveCharge())
        assertEquals(0L, report("Generic").resolveCharge())
        assertNull(report("Lucid").rawCharge)
    }
}
