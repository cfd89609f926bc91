package com.ixnezo.view.dialog;

/**
 * A dialog-like surface (a dialog or a menu) that passes the clicked entry to its listener.
 */
public interface CustomDialogInterface {

	public void dismiss();

	public void cancel();

	public interface OnClickListener {
		/**
		 * @param dialog the surface that was clicked
		 * @param which  index of the entry, or a button constant of the dialog
		 * @param item   text of the clicked entry or button
		 */
		public void onClick(CustomDialogInterface dialog, int which, CharSequence item);
	}
}
