package battery;

/**
 * A battery report the OSD battery views show: the first view reads the charge level and the
 * resolved charge, the second the label and the raw charge (null where the report has none).
 */
public interface BatteryInfo {

    Long resolveCharge();

    String getChargeLevel();

    String getLabel();

    Long getRawCharge();
}
