package support;

public enum ChargingState {
    UNKNOWN, CHARGING, DISCHARGING, NOT_CHARGING, FULL
}
