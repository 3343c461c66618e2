/*
 * Scheduled task that writes ids 3 to 15 and 17 to 19 as text, then ids 21 and 22 as blobs encoded
 * with the key in g.D, then id 23.
 */
package com.igexin.push.a;

import android.database.sqlite.SQLiteDatabase;

class f extends com.igexin.push.b.d {
	final a a_6;

	f(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		this.a_6.a(this.c, 4, String.valueOf(k.j));
		this.a_6.a(this.c, 5, String.valueOf(k.k));
		this.a_6.a(this.c, 6, String.valueOf(k.l));
		this.a_6.a(this.c, 7, String.valueOf(k.m_2));
		this.a_6.a(this.c, 8, String.valueOf(k.n));
		this.a_6.a(this.c, 9, String.valueOf(k.o));
		this.a_6.a(this.c, 10, String.valueOf(k.r));
		this.a_6.a(this.c, 11, String.valueOf(k.s));
		this.a_6.a(this.c, 12, String.valueOf(k.t));
		this.a_6.a(this.c, 13, String.valueOf(k.p));
		this.a_6.a(this.c, 14, String.valueOf(k.q));
		this.a_6.a(this.c, 15, String.valueOf(k.h));
		this.a_6.a(this.c, 3, String.valueOf(k.g));
		this.a_6.a(this.c, 17, String.valueOf(k.u));
		this.a_6.a(this.c, 18, String.valueOf(k.v));
		this.a_6.a(this.c, 19, String.valueOf(k.w));
		a store = this.a_6;
		SQLiteDatabase database = this.c;
		// getBytes here and new String in b(db) both use the default charset; k.y and k.z must be
		// non-null or getBytes throws.
		byte[] plain = k.y.getBytes();
		String key = com.igexin.push.core.g.D;
		store.a(database, 21, com.igexin.a.a.a.a.b(plain, key));
		this.a_6.a(this.c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), key));
		this.a_6.a(this.c, 23, String.valueOf(k.A));
	}
}
