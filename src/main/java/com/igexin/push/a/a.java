/*
 * Keeps config values from fields of k in a config table, one row per integer id. b(db) loads
 * every row into those fields, decoding ids 20 to 22 from blobs with the key in g.D, and c(db)
 * writes most of them back as text. The no-argument methods b through h each hand one of the task
 * classes below to a shared scheduler. Each task writes a subset of ids through the database held
 * in its inherited field c.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a {
	private static a a_3;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static a a() {
		if (a_3 == null) {
			a_3 = new a();
		}
		return a_3;
	}

	final void a(SQLiteDatabase db, int id) {
		String[] whereArgs = {String.valueOf(id)};
		db.delete("config", "id = ?", whereArgs);
	}

	/**
	 * Stores the value as text under the id using SQLite replace; the blob overload below is used
	 * for ids 20 to 22, which b(db) reads back with getBlob.
	 */
	void a(SQLiteDatabase db, int id, String value) {
		ContentValues args = new ContentValues();
		args.put("id", Integer.valueOf(id));
		args.put("value", value);
		db.replace("config", null, args);
	}

	void a(SQLiteDatabase db, int id, byte[] value) {
		ContentValues args = new ContentValues();
		args.put("id", Integer.valueOf(id));
		args.put("value", value);
		db.replace("config", null, args);
	}

	@Override  // com.igexin.push.core.c.a
	public void a(SQLiteDatabase db) {
	}

	/**
	 * Queues task b, which saves ids 1 and 2; c through f pass the same scheduler flags, while g
	 * and h pass them reversed.
	 */
	public void b() {
		com.igexin.a.a.b.d.c().a(new b(this), false, true);
	}

	/**
	 * Reads rows in id order; ids outside 1 to 23 match no case and are skipped. For most ids the
	 * text "null" marks a saved null, since String.valueOf of a null object yields "null".
	 */
	@Override  // com.igexin.push.core.c.a
	public void b(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.rawQuery("select id, value from config order by id", null);
			if (c != null) {
				while (c.moveToNext()) {
					int id = c.getInt(0);
					String value = null;
					byte[] valueBytes = null;

					// ids 20-22 hold encrypted blobs, all others plain strings
					if (id == 20 || id == 21 || id == 22) {
						valueBytes = c.getBlob(1);
					} else {
						value = c.getString(1);
					}

					switch (id) {
						case 1:
							// Example: a saved "30" becomes Integer 30, while "null" resets k.e to
							// null instead of keeping its previous value.
							if (value.equals("null")) {
								value = null;
							}

							k.e = value == null ? null : Integer.valueOf(value);

							break;
						case 2: {
							if (value.equals("null")) {
								value = null;
							}

							k.f = value == null ? null : Integer.valueOf(value);

							break;
						}
						case 3: {
							if (value.equals("null")) {
								value = null;
							}

							k.g = value == null ? null : Long.valueOf(value);

							break;
						}
						case 4: {
							// For boolean ids a "null" row leaves the field unchanged; other text
							// goes through Boolean.valueOf, which gives true only for "true"
							// ignoring case.
							if (!value.equals("null")) {
								k.j = Boolean.valueOf(value);
							}

							break;
						}
						case 5: {
							if (!value.equals("null")) {
								k.k = Boolean.valueOf(value);
							}

							break;
						}
						case 6: {
							if (!value.equals("null")) {
								k.l = Boolean.valueOf(value);
							}

							break;
						}
						case 7: {
							if (!value.equals("null")) {
								k.m_2 = Boolean.valueOf(value);
							}

							break;
						}
						case 8: {
							if (!value.equals("null")) {
								k.n = Boolean.valueOf(value);
							}

							break;
						}
						case 9: {
							if (!value.equals("null")) {
								k.o = Boolean.valueOf(value);
							}

							break;
						}
						case 10: {
							if (!value.equals("null")) {
								k.r = Boolean.valueOf(value);
							}

							break;
						}
						case 11: {
							if (!value.equals("null")) {
								k.s = Boolean.valueOf(value);
							}

							break;
						}
						case 12: {
							if (!value.equals("null")) {
								// Text that is not a number throws here, which exits the loop so
								// later rows are not loaded.
								k.t = Long.valueOf(value);
							}

							break;
						}
						case 13: {
							if (!value.equals("null")) {
								k.p = Boolean.valueOf(value);
							}

							break;
						}
						case 14:
							if (!value.equals("null")) {
								k.q = Boolean.valueOf(value);
							}

							break;
						case 15:
							if (!value.equals("null")) {
								if (value.equals("null")) {
									value = null;
								}

								if (value != null) {
									k.h = Integer.valueOf(value);
								}
							}

							break;
						case 16: {
							if (!value.equals("null")) {
								if (value.equals("null")) {
									value = null;
								}

								if (value != null) {
									k.i = Integer.valueOf(value);
								}
							}

							break;
						}
						case 17:
							if (!value.equals("null")) {
								k.u = Boolean.valueOf(value);
							}

							break;
						case 18:
							if (!value.equals("null")) {
								k.v = Boolean.valueOf(value);
							}

							break;
						case 19:
							if (!value.equals("null")) {
								k.w = Boolean.valueOf(value);
							}

							break;
						case 20:
							if (valueBytes != null) {
								// Decoded with the key in g.D, then parsed as JSON; invalid JSON
								// throws like any other failure and ends the read.
								String pushCfgStr = new String(com.igexin.a.a.a.a.a(valueBytes, com.igexin.push.core.g.D));
								if (pushCfgStr != null) {
									k.x = com.igexin.push.core.a.f.a().a(new JSONObject(pushCfgStr));
								}
							}

							break;
						case 21:
							if (valueBytes != null) {
								k.y = new String(com.igexin.a.a.a.a.a(valueBytes, com.igexin.push.core.g.D));
							}

							break;
						case 22:
							if (valueBytes != null) {
								k.z = new String(com.igexin.a.a.a.a.a(valueBytes, com.igexin.push.core.g.D));
							}

							break;
						case 23:
							if (!value.equals("null")) {
								k.A = Boolean.valueOf(value);
							}

							break;
					}
				}
			}
		} catch (Exception e) {
			// reading stops here; values loaded so far are kept
		} finally {
			// Runs on both success and failure so the cursor is always released.
			if (c != null) {
				c.close();
			}
		}

		// after an SDK version change, delete the files listed in k.x and reset it
		if (!"2.3.0.0".equals(com.igexin.push.core.g.P)) {
			// Each entry of k.x.b() names a file under g.ad, deleted if present; then k.x is
			// cleared and h() queues task h.
			if (k.x != null) {
				if (k.x.b().size() > 0) {
					Iterator iterator = k.x.b().keySet().iterator();
					while (iterator.hasNext()) {
						String name = ((com.igexin.push.core.bean.e) k.x.b().get(iterator.next())).c();
						String path = com.igexin.push.core.g.ad + "/" + name;
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				k.x = null;
				h();
			}
			// Reached whenever g.P differs from the literal, even if k.x was null.
			com.igexin.push.core.c.f.a().b("2.3.0.0");
			com.igexin.push.core.c.f.a().f(0L);
		}
	}

	public void c() {
		com.igexin.a.a.b.d.c().a(new c(this), false, true);
	}

	@Override  // com.igexin.push.core.c.a
	public void c(SQLiteDatabase db) {
		// Writes synchronously on the given database rather than through the scheduler; ids 20 to
		// 23 are not written here.
		a(db, 1, String.valueOf(k.e));
		a(db, 2, String.valueOf(k.f));
		a(db, 3, String.valueOf(k.g));
		a(db, 4, String.valueOf(k.j));
		a(db, 5, String.valueOf(k.k));
		a(db, 6, String.valueOf(k.l));
		a(db, 7, String.valueOf(k.m_2));
		a(db, 8, String.valueOf(k.n));
		a(db, 9, String.valueOf(k.o));
		a(db, 10, String.valueOf(k.r));
		a(db, 11, String.valueOf(k.s));
		a(db, 12, String.valueOf(k.t));
		a(db, 13, String.valueOf(k.p));
		a(db, 14, String.valueOf(k.q));
		a(db, 15, String.valueOf(k.h));
		a(db, 3, String.valueOf(k.g));
		a(db, 17, String.valueOf(k.u));
		a(db, 18, String.valueOf(k.v));
		a(db, 19, String.valueOf(k.w));
	}

	public void d() {
		com.igexin.a.a.b.d.c().a(new d(this), false, true);
	}

	public void e() {
		com.igexin.a.a.b.d.c().a(new e(this), false, true);
	}

	public void f() {
		com.igexin.a.a.b.d.c().a(new f(this), false, true);
	}

	/**
	 * Queues task g, which stores k.x as blob id 20 only when it is non-null.
	 */
	public void g() {
		com.igexin.a.a.b.d.c().a(new g(this), true, false);
	}

	public void h() {
		com.igexin.a.a.b.d.c().a(new h(this), true, false);
	}
}
