/*
 * Builds AlertDialogs with a title, up to three buttons, and either a custom view or a message.
 * dialogCustom returns the dialog for the caller to show, while dialogMessage shows it at once.
 */
package com.game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class GameDialogUtil {

	public interface DialogOnClickListener {
		/**
		 * source is always 0 here, because the positive button makes the only call.
		 */
		void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}

	/* 空的按钮文字表示不加该按钮，只有确定按钮回调 listener */
	private static AlertDialog.Builder builder(Context context, String title, String posText, String neuText, String negText, final DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		if (!TextUtils.isEmpty(posText)) {
			builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						// which is DialogInterface.BUTTON_POSITIVE for this button.
						listener.onDialogClick(dialog, which, 0);
					}
				}
			});
		}
		if (!TextUtils.isEmpty(neuText)) {
			// With no listener, a click on the neutral or negative button only dismisses the
			// dialog.
			builder.setNeutralButton(neuText, null);
		}
		if (!TextUtils.isEmpty(negText)) {
			builder.setNegativeButton(negText, null);
		}
		return builder;
	}

	/* 返回未显示的对话框 */
	public static AlertDialog dialogCustom(Context context, String title, View view, String posText, String neuText, String negText, DialogOnClickListener listener) {
		return builder(context, title, posText, neuText, negText, listener).setView(view).create();
	}

	public static void dialogMessage(Context context, String title, String message, String posText, String neuText, String negText, DialogOnClickListener listener) {
		// Nothing is returned, so the caller cannot dismiss this dialog in code.
		builder(context, title, posText, neuText, negText, listener).setMessage(message).show();
	}
}
