/*
 * Scheduled task that saves k.e and k.f as config ids 1 and 2.
 */
package com.igexin.push.a;

class b extends com.igexin.push.b.d {
	final a a_6;

	b(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		this.a_6.a(this.c, 1, String.valueOf(k.e));
		this.a_6.a(this.c, 2, String.valueOf(k.f));
	}
}
