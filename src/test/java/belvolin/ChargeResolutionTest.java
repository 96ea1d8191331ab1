/*
 * Decodes battery reports with kotlinx.serialization's default Json and checks the charge each one
 * resolves to.
 */
package belvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.reel.Power;
import kotlinx.serialization.json.Json;

import org.junit.Test;

/** The charge a battery report resolves to, per battery type (BelvoLin) and from the primary battery (Power). */
public class ChargeResolutionTest {

    private static Long belvoLin(String json) {
        return Json.Default.decodeFromString(BelvoLin.BelvoLinSerializer.INSTANCE, json).resolveCharge();
    }

    @Test
    public void chargeResolvedPerBatteryType() {
        // For type "Ridgid" the charge is vSense (12500); "Lucid Lithium" takes chargePercent (40)
        // from the same fields instead.
        assertEquals(Long.valueOf(12500), belvoLin("{\"type\":\"Ridgid\",\"vSense\":12500,\"chargePercent\":40}"));
        assertEquals(Long.valueOf(40), belvoLin("{\"type\":\"Lucid Lithium\",\"vSense\":12500,\"chargePercent\":40}"));
        // A "Lucid" report with no fields resolves to null, while "Generic" or a missing type
        // resolves to 0 even when chargePercent is present.
        assertNull(belvoLin("{\"type\":\"Lucid\"}"));
        assertEquals(Long.valueOf(0), belvoLin("{\"type\":\"Generic\",\"chargePercent\":40}"));
        assertEquals(Long.valueOf(0), belvoLin("{\"chargePercent\":40}"));
        Power power = (Power) Json.Default.decodeFromString(Power.Serializer.INSTANCE,
                "{\"data\":{\"properties\":{\"batteries\":{\"primary\":{\"level\":60}}}}}");
        // Power takes the primary battery's level, 60, and leaves getRawCharge null.
        assertEquals(Long.valueOf(60), power.resolveCharge());
        assertNull(power.getRawCharge());
    }
}
