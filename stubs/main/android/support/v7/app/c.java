// Stand-in for the obfuscated AlertDialog of the app's original build: c.a is its builder, handing
// on to android.app.AlertDialog.Builder with the platform's OK and Cancel labels.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class c {
	private c() {
	}

	public static final class a {
		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** The message. */
		public a b(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** The positive button's listener. */
		public a a(DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(android.R.string.ok, listener);
			return this;
		}

		/** The negative button's listener. */
		public a b(DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(android.R.string.cancel, listener);
			return this;
		}

		/** Creates the dialog. */
		public AlertDialog a() {
			return builder.create();
		}
	}
}
