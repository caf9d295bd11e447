/*
 * Runs DnsResolver against a local UDP endpoint. LoopbackDnsServer answers TXT queries from a
 * name-to-strings map, and a bare bound socket plays a server that never replies. The resolver
 * helper rewires the resolver's private target and timeout by reflection, so each test talks to an
 * ephemeral loopback port.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;

public class DnsResolverTest {

    // the resolver asks port 53; point it at the test's ephemeral port instead
    private static DnsResolver resolver(int port, long timeout) throws Exception {
        DnsResolver resolver = new DnsResolver(InetAddress.getLoopbackAddress().getHostAddress());
        set(resolver, "serverAddress", new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        set(resolver, "timeoutMillis", timeout);
        return resolver;
    }

    /**
     * Looks the field up on DnsResolver itself, so a renamed field fails here with
     * NoSuchFieldException. The timeout arrives as a boxed Long, which reflection unboxes only
     * into a field that can hold a long.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = DnsResolver.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void readsTheTxtAnswersOfAName() throws Exception {
        String longText = "h".repeat(200);
        try (LoopbackDnsServer server = new LoopbackDnsServer(Map.of("cfg.game.test", Arrays.asList(longText, "k\t1")))) {
            DnsMessage answer = resolver(server.port(), 5000).query(new DnsMessage("Cfg.Game.test"));
            // The mixed-case query still finds the lower-case entry, and the 200-character string
            // comes back whole. The tab comes back escaped as a backslash followed by its
            // three-digit decimal code.
            assertEquals(Arrays.asList(longText, "k\\0091"), answer.txtStrings);
        }
    }

    @Test
    public void unknownNameGivesAnAnswerWithoutText() throws Exception {
        try (LoopbackDnsServer server = new LoopbackDnsServer(Map.of("cfg.game.test", Arrays.asList("x")))) {
            DnsMessage answer = resolver(server.port(), 5000).query(new DnsMessage("nothing.game.test."));
            assertNotNull(answer);
            // An unanswered name yields a message, not null, but its txtStrings stays null and not
            // an empty list.
            assertNull(answer.txtStrings);
        }
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The socket is bound but never read, so the 300 ms timeout expires and query returns
            // null.
            assertNull(resolver(silent.getLocalPort(), 300).query(new DnsMessage("cfg.game.test")));
        }
    }
}
