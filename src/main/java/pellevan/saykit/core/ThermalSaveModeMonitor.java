/*
 * Watches power-save mode and thermal state, and sends an analytics event for each change. start
 * registers two listeners on the power state notifier. The save-mode listener only reports the
 * change. The thermal listener also records the latest status string in thermalState.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ThermalSaveModeMonitor implements PowerStateProvider, ThermalDependencies {

    public final ThermalDependencies dependencies;

    /**
     * Holds the status from the most recent thermal callback. It reads "none" until the first one
     * arrives.
     */
    public String thermalState;

    public ThermalSaveModeMonitor(AppContext appComponent) {
        this.dependencies = appComponent;
        this.thermalState = "none";
    }

    public static final Unit onThermalState(ThermalSaveModeMonitor thermalSaveModeMonitor, ThermalState thermalState) {
        thermalSaveModeMonitor.thermalState = thermalState.status;
        EventSender eventSender = thermalSaveModeMonitor.dependencies.getEventSender();
        // The thermal level is sent as the numeric value, and the status and details as text.
        EventLogger.trackEvent(eventSender, "sk_thermal_state", null, null, null, thermalState.level, 0, 0, thermalState.status, thermalState.details, 2526);
        return Unit.INSTANCE;
    }

    public static final Unit onSaveModeChanged(ThermalSaveModeMonitor thermalSaveModeMonitor, boolean enabled) {
        EventSender eventSender = thermalSaveModeMonitor.dependencies.getEventSender();
        // The flag is reported only as a text label: true becomes "save_mode_enabled" and false
        // becomes "save_mode_disabled".
        EventLogger.trackEvent(eventSender, "sk_save_mode", null, null, null, 0, 0, 0, enabled ? "save_mode_enabled" : "save_mode_disabled", null, 3582);
        return Unit.INSTANCE;
    }

    @Override
    public final PowerStateSource getPowerState() {
        return this.dependencies.getPowerState();
    }

    /**
     * No events arrive until this is called. The power state must be a PowerStateNotifier, or the
     * casts throw ClassCastException.
     */
    public final void start() {
        PowerStateSource powerState = this.dependencies.getPowerState();
        Function1 saveModeListener = (Function1<Boolean, Unit>) enabled -> onSaveModeChanged(this, enabled);
        ((PowerStateNotifier) powerState).addSaveModeListener(saveModeListener);
        PowerStateSource powerState2 = this.dependencies.getPowerState();
        Function1 thermalListener = (Function1<ThermalState, Unit>) state -> onThermalState(this, state);
        ((PowerStateNotifier) powerState2).addThermalListener(thermalListener);
    }

    @Override
    public final EventSender getEventSender() {
        return this.dependencies.getEventSender();
    }
}
