/*
 * Builds a dialog from a fixed layout with a title, a message, a confirm view and a cancel view.
 * The Builder only records texts and listeners. create inflates the layout and fills or hides each
 * part. A button click hands the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code to that
 * button's listener, in the same shape an AlertDialog listener receives. One Builder can call
 * create again to make another dialog with the same settings.
 */
package com.garsarel.shangzheng.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

/**
 * Dialog with a title, a message and up to two buttons, made by its Builder. The buttons do not
 * close it; their listeners call dismiss themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// The customDialog style gives every dialog of this class its look.
		super(context, R.style.customDialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Zero means the button was never set, since 0 is not a valid resource id. The same holds
		 * for negativeTextId.
		 */
		private int positiveTextId;
		private int negativeTextId;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			// Looks the text up at once through the Builder's context. A later call of either form
			// replaces it.
			return setTitle(context.getString(titleId));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getString(messageId));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveTextId = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeTextId = textId;
			negativeListener = listener;
			return this;
		}

		/**
		 * A button that was not set is hidden, and so is the title or message.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before the findViewById calls below, which search this layout.
			dialog.setContentView(R.layout.customdialog);
			setText((TextView) dialog.findViewById(R.id.title), title);
			setText((TextView) dialog.findViewById(R.id.message), message);
			setButton(dialog, R.id.confirm_btn, positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.cancel_btn, negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setText(TextView view, String text) {
			// Only null hides the view. An empty string still shows the view, with no text.
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private void setButton(final CustomDialog dialog, int id, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = (TextView) dialog.findViewById(id);
			// A button set with a null listener is still shown, but tapping it does nothing, not
			// even closing the dialog.
			if (textId == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener gets the dialog and the which code, so one listener can
						// serve both buttons and close the dialog itself.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
