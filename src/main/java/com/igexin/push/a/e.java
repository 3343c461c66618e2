/*
 * Scheduled task that saves k.g as config id 3.
 */
package com.igexin.push.a;

class e extends com.igexin.push.b.d {
	final a a_6;

	e(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		this.a_6.a(this.c, 3, String.valueOf(k.g));
	}
}
