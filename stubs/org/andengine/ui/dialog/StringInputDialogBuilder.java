/* Plain stand-in for the AndEngine GLES2 engine (no rendering): an AlertDialog builder with a text field; OK passes the text on, cancelling calls the cancel listener. */
package org.andengine.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.andengine.util.call.Callback;

public class StringInputDialogBuilder extends AlertDialog.Builder {
	public StringInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID, int pIconResID, String pDefaultText, final Callback<String> pSuccessCallback, DialogInterface.OnCancelListener pOnCancelListener) {
		super(pContext);
		final EditText editText = new EditText(pContext);
		editText.setText(pDefaultText);
		setTitle(pTitleResID);
		setMessage(pMessageResID);
		setIcon(pIconResID);
		setView(editText);
		setOnCancelListener(pOnCancelListener);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				pSuccessCallback.onCallback(editText.getText().toString());
			}
		});
		setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				pDialog.cancel();
			}
		});
	}
}
