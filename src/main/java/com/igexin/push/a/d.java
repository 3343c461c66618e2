/*
 * Scheduled task that saves k.i as config id 16.
 */
package com.igexin.push.a;

class d extends com.igexin.push.b.d {
	final a a_6;

	d(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		this.a_6.a(this.c, 16, String.valueOf(k.i));
	}
}
