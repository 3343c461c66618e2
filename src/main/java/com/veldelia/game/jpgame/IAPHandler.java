package com.veldelia.game.jpgame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the billing and query results IAPListener sends, on the main thread. It grants nothing:
 * IAPListener has already told the game.
 */
public class IAPHandler extends Handler {
	static final int BILLING_FINISH = 10001;
	static final int QUERY_FINISH = 10002;
	private JPGame game;

	public IAPHandler(JPGame game) {
		// Main looper, so toasts and dismissing the dialog run on the UI thread whichever thread
		// sends.
		super(Looper.getMainLooper());
		this.game = game;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// msg.obj must be a String here. Only billing also dismisses the progress dialog.
		case BILLING_FINISH:
			Toast.makeText(game, (String) msg.obj, Toast.LENGTH_LONG).show();
			game.dismissProgressDialog();
			break;
		case QUERY_FINISH:
			Toast.makeText(game, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
