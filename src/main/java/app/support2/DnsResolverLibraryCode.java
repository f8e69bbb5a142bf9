/*
 * Both methods build from a builder holding only the question. queryInternals also sets its a to
 * the low 16 bits of conn.b_4.nextInt(), which always lies in 0..65535, and passes the result
 * through conn.d, then conn.f.
 */
package app.support2;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Library code that R8 merged into DnsResolver
 * (minidns internals: DnsClient query message building and sending, collapsed into client.query(question));
 * kept out of the build: it does not compile against the public library API.
 */
final class DnsResolverLibraryCode {
    void queryInternals() throws IOException {
        org.minidns.a_2 conn = client.a;
        // getClass forces a NullPointerException when client.a is null, before any builder is
        // made.
        conn.getClass();
        Logger logger = xd.a_2.u;
        xd.a_2.a_3 builder = new xd.a_2.a_3();
        (builder.l = new ArrayList(1)).add(question);
        builder.a = conn.b_4.nextInt() & 0xffff;
        yd.c_2 response = conn.f(conn.d(builder));
    }

    void nullResultQueryMessage() {
            xd.a_2.a_3 errorBuilder = new xd.a_2.a_3();
            (errorBuilder.l = new ArrayList(1)).add(question);
            new xd.a_2(errorBuilder);
    }
}
