package listener;

/**
 * Told the mode chosen in a mode dialog (KommandModeDialog, KsModeDialog).
 */
public interface ModeCallback {
    void onModeSelected(int mode);
}
