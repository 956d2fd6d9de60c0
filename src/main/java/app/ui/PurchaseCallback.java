/*
 * Reports the outcome of a purchase flow to the user and the app. On failure it turns the response
 * code into a dialog message and forwards the code as a result event. On success it swaps the
 * upgrade panel for the thank-you panel, turns auto-start on, sends a result event without a code
 * and shows a confirmation. Both paths end by clearing the screen's shared purchasing flag, which
 * PurchaseClickListener set before starting the purchase.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import billing.BillingException;
import callback.BillingCallback;
import event.PurchaseResult;
import response.BillingResponseCode;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

class PurchaseCallback implements BillingCallback<BillingException, BillingResponseCode> {
    final UpgradeScreen screen;
    private final Main main;

    PurchaseCallback(UpgradeScreen screen, Main main) {
        this.screen = screen;
        this.main = main;
    }

    @Override
    public void showPurchaseError(BillingException exception, BillingResponseCode responseCode) {
        String errorMessage = null;
        // Each listed response code gets its own text; only the cancellation message says no
        // charge was made, and the others tell the user to retry.
        switch (responseCode) {
            case SERVICE_NOT_AVAILABLE:
                errorMessage = "Google Play payment service unavailable.\n\nPlease try again later.\n\nYou will not be charged twice.";
                break;
                
            case SERVER_ERROR:
                errorMessage = "Google Play payment server error.\n\nPlease try again later.\n\nYou will not be charged twice.";
                break;
                
            case API_ERROR:
                errorMessage = "Google Play payment API error.\n\nPlease try again later.\n\nYou will not be charged twice.";
                break;
                
            case USER_CANCELLED:
                errorMessage = "Payment cancelled.\n\nYou have not been charged.";
                break;
                
            case NOT_ALLOWED:
                errorMessage = "Payment not allowed.\n\nPlease try again later.\n\nYou will not be charged twice.";
                break;
                
            case TIMEOUT:
                errorMessage = "Google Play payment timed out.\n\nPlease try again.\n\nYou will not be charged twice.";
                break;
        }
        
        // The event, and the dialog when the activity is still alive, sit inside one catch-all, so
        // a failure here still lets the purchasing flag below be cleared.
        try {
            main.eventSink.send(new PurchaseResult(responseCode));
            // A dialog is built only while the activity is not finishing, since showing one on a
            // closing activity would fail.
            if (!main.isFinishing()) {
                AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(main);
                errorDialogBuilder.setTitle("QuestCast");
                errorDialogBuilder.setMessage(errorMessage);
                errorDialogBuilder.setPositiveButton("OK", (android.content.DialogInterface.OnClickListener)null);
                errorDialogBuilder.setCancelable(true);
                AlertDialog errorDialog = errorDialogBuilder.create();
                errorDialog.show();
            }
        } catch (Throwable ignored) { }
        
        ((UpgradeScreen) screen).purchasing.value = false;
    }

    @Override
    public void showPurchaseSuccess(BillingException exception) {
        // The panel switch, auto-start, event and dialog share one catch-all, so a failure in any
        // step skips the rest but never skips the flag reset after it.
        try {
            main.findViewById(R.id.dUpgrade).setVisibility(View.GONE);
            main.findViewById(R.id.dThankYou).setVisibility(View.VISIBLE);
            main.findViewById(R.id.dUnavailable).setVisibility(View.GONE);
            main.setAutoStart(true);
            main.eventSink.send(new PurchaseResult());
            if (!main.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(main);
                builder.setTitle("Upgrade complete!");
                builder.setMessage("The \"Streaming provided by QuestCast...\" message has been removed and RTMP server functionality has been enabled under \"Add Stream\".\n\nThank you for your support!");
                builder.setPositiveButton("OK", (android.content.DialogInterface.OnClickListener) null);
                builder.setCancelable(true);
                final AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Throwable throwable) {
        }
        ((UpgradeScreen) screen).purchasing.value = false;
    }
}
