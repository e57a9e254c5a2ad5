/*
 * A two-button dialog built through the nested Builder. The Builder stores a message or custom
 * view, the button texts and their listeners, and reads them only when create is called. create
 * inflates dialog_yesno_layout into a new YesNoDialog with the CustomDialog theme, hides any
 * button that has no text, wires each listener to report the dialog and its button constant, and
 * fills the content area.
 */
package com.melraren.huihui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.huihui.R;

public class YesNoDialog extends Dialog {

	public YesNoDialog(Context context) {
		super(context);
	}

	public YesNoDialog(Context context, int theme) {
		super(context, theme);
	}




	public static class Builder {
		private Context context;
		private String message;
		private View customView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			super();
			this.context = context;
		}


		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// The resource ID is resolved through the builder's context at call time.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Used only when no message is set.
		 */
		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}




		public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveText);
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener){
            this.positiveText = positiveText;
            positiveListener = listener;
            return this;
        }

		public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeText);
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener){
            this.negativeText = negativeText;
            negativeListener = listener;
            return this;
        }


		/**
		 * Each call builds a new dialog from the builder's current values; later setter calls do
		 * not change dialogs already created.
		 */
		public YesNoDialog create() {
			// instantiate the dialog with the custom Theme
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final YesNoDialog dialog = new YesNoDialog(context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.dialog_yesno_layout, null);

			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                               LinearLayout.LayoutParams.WRAP_CONTENT));
			// A button keeps its layout visibility only when its text is set; with text but no
			// listener, it shows and gets no click handler here.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// The listener gets the dialog and BUTTON_POSITIVE; the dialog
									// is not dismissed here, so the listener must dismiss it if
									// needed.
									positiveListener.onClick(dialog,
									                         DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// Reports BUTTON_NEGATIVE in the same way, again without
									// dismissing.
									negativeListener.onClick(dialog,
									                         DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				// add the custom view to the dialog
				((LinearLayout) layout.findViewById(R.id.content)).addView(customView,
				                                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                                                   LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// A message takes precedence over a custom view: the custom view replaces the content
			// area's children only when no message was set. The inflated layout then becomes the
			// dialog's content view.
			dialog.setContentView(layout);

			return dialog;
		}
	}
}
