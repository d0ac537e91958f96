/*
 * Integration tests for JMXAgent. They connect over RMI to localhost on the port in the
 * sf.jmxagent.port property and check that the connector serves this JVM's platform MBeans. They
 * also check that premain prints only a skip message to standard error for bad port values.
 */
package sf.jmxagent;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

public class JMXAgentIT {

  /**
   * Read once when the class loads, before skipsWithoutValidPort overwrites the property.
   */
  private static final String PORT = System.getProperty("sf.jmxagent.port");

  @Test
  public void servesPlatformMBeansOnPort() throws Exception {
    JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(
        "service:jmx:rmi:///jndi/rmi://localhost:" + PORT + "/jmxrmi"));
    // The runtime name identifies this process, so equality shows that the connector exposes this
    // JVM's MBeans.
    assertEquals(ManagementFactory.getRuntimeMXBean().getName(),
        connector.getMBeanServerConnection().getAttribute(
            new ObjectName("java.lang:type=Runtime"), "Name"));
    connector.close();
  }

  @Test
  public void skipsWithoutValidPort() throws Throwable {
    PrintStream err = System.err;
    // An empty value, a non-number, and 0 and 65536, which lie just outside the TCP port range of
    // 1 to 65535.
    for (String port : new String[] {"", "x", "0", "65536"}) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setErr(new PrintStream(out, true));
      System.setProperty("sf.jmxagent.port", port);
      JMXAgent.premain(null);
      System.setErr(err);
      assertEquals("JMXAgent port not specified or invalid, skipping.",
          out.toString().trim());
    }
  }

}
