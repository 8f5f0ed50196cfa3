// Replacement for hotchemi Android-Rate (not served by any reachable registry): told which
// button of the rate dialog was pressed (DialogInterface.BUTTON_POSITIVE rate, BUTTON_NEUTRAL later).
package hotchemi.android.rate;

public interface OnClickButtonListener {
    void onClickButton(int which);
}
