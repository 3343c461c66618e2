/*
 * Scheduled task that saves k.h as config id 15.
 */
package com.igexin.push.a;

class c extends com.igexin.push.b.d {
	final a a_6;

	c(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		this.a_6.a(this.c, 15, String.valueOf(k.h));
	}
}
