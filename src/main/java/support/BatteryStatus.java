package support;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery state read from the sticky {@link Intent#ACTION_BATTERY_CHANGED} broadcast.
 */
public class BatteryStatus {

    private final ChargingState chargingState;

    public BatteryStatus(Intent sticky) {
        switch (sticky.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                chargingState = ChargingState.CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                chargingState = ChargingState.DISCHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                chargingState = ChargingState.NOT_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                chargingState = ChargingState.FULL;
                break;
            default:
                chargingState = ChargingState.UNKNOWN;
        }
    }

    public ChargingState getChargingState() {
        return chargingState;
    }
}
