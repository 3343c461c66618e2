/*
 * Finds a resource id by type and name in the context's own package; getIdentifier returns 0 if
 * there is none.
 */
package com.game.base;

import android.content.Context;

public class GameMResource {

	public static int getIdByName(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
