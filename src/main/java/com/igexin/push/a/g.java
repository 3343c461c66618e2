/*
 * Task storing k.x, serialized and encoded with g.D, as blob id 20; skipped when null.
 */
package com.igexin.push.a;

class g extends com.igexin.push.b.d {
	final a a_6;

	g(a configStore) {
		this.a_6 = configStore;
	}

	@Override  // com.igexin.push.b.d
	public void a() {
		if (k.x != null) {
			this.a_6.a(this.c, 20, com.igexin.a.a.a.a.b(com.igexin.push.core.a.f.a().b(k.x).getBytes(), com.igexin.push.core.g.D));
		}
	}
}
