package com.torlano.torlano.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torlano.torlano.CountUpStopWatch;
import com.torlano.torlano.GoActivity;

/**
 * The alerts may be called from any thread: they are posted to the UI thread and shown there
 * unless the activity is finishing by then (callers often finish() right after the call); in that
 * case the message becomes a Toast. The progress dialogs are created and shown at once, on the UI
 * thread, as their callers run there.
 */
public class TorlanoDialogUtils {

	public static ProgressDialog displayGenericProgressDialog(Activity activity) {
		return displayGenericProgressDialogWithMessage(activity, "Veuillez patienter…");
	}

	/**
	 * Not cancelable; the caller dismisses it. Returned even when the activity is finishing, but
	 * then not shown.
	 */
	public static ProgressDialog displayGenericProgressDialogWithMessage(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		if (canShow(activity))
			dialog.show();
		return dialog;
	}

	public static void displayGenericErrorRetryDialog(Activity activity) {
		showAlert(activity, null, "Une erreur est survenue. Vérifiez votre connexion Internet et réessayez.", null);
	}

	public static void displayAlertMessage(Activity activity, String message) {
		showAlert(activity, null, message, null);
	}

	public static void displayAlertMessageWithTitle(Activity activity, String title, String message) {
		showAlert(activity, title, message, null);
	}

	/**
	 * The group rules shown during a workout. GoActivity raises its "rules showing" flag right
	 * after this call; while it is up, centralButtonAction only pauses the session chrono (a
	 * countdown that runs out meanwhile). Closing the dialog lowers the flag and starts the
	 * session chrono again (start() does nothing if it still runs).
	 */
	public static void displayAlertMessageWithTitleDuringSession(final GoActivity activity, String title, String message) {
		showAlert(activity, title, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.setAlertMessageRulesDuringTrainingIsShowing(false);
				CountUpStopWatch chrono = activity.getSessionChrono();
				if (chrono != null && canShow(activity))
					chrono.start();
			}
		});
	}

	public static void displayRetrievePurchasesErrorDialog(Activity activity, int responseCode) {
		showAlert(activity, null, "La récupération de vos achats a échoué (code " + responseCode + "). Veuillez réessayer.", null);
	}

	public static void displayRetrievePurchasesSuccessDialog(Activity activity) {
		showAlert(activity, null, "Vos achats ont été restaurés.", null);
	}

	public static void displayNoPurchasesRetrivedErrorDialog(Activity activity) {
		showAlert(activity, null, "Aucun achat à restaurer n'a été trouvé.", null);
	}

	/**
	 * onDismiss also runs when the dialog can't be shown, and then no Toast is made.
	 */
	private static void showAlert(final Activity activity, final String title, final String message,
			final DialogInterface.OnDismissListener onDismiss) {
		if (activity == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!canShow(activity)) {
					if (onDismiss != null)
						onDismiss.onDismiss(null);
					else if (message != null && message.length() > 0)
						Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (title != null)
					builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				if (onDismiss != null)
					dialog.setOnDismissListener(onDismiss);
				dialog.show();
			}
		});
	}

	private static boolean canShow(Activity activity) {
		if (activity.isFinishing())
			return false;
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
	}
}
