/*
 * Exposes the platform MBean server over a JMX RMI connector at JVM startup when a port property
 * is set: it checks the port, creates an RMI registry on it, then starts a connector on the local
 * hostname, printing a second URL built from java.rmi.server.hostname.
 */
package sf.jmxagent;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JMXAgent {

  private static final String JMX_PORT_PROPERTY = "sf.jmxagent.port";

  private static final String JMX_URL =
      "service:jmx:rmi://%s:%d/jndi/rmi://%s:%d/jmxrmi";

  private JMXAgent() {
    // Utility class.
  }

  public static void premain(String agentArgs) throws Throwable {
    String hostname = InetAddress.getLocalHost().getHostName();
    String publicHostname = System.getProperty("java.rmi.server.hostname",
        hostname);

    int port;
    try {
      // A missing property makes parseInt throw, so it is skipped like bad or out-of-range values.
      port = Integer.parseInt(System.getProperty(JMX_PORT_PROPERTY));
      if (port <= 0 || port > 65535) {
        throw new IllegalArgumentException("Port out of bounds");
      }
    } catch (Exception e) {
      System.err.println("JMXAgent port not specified or invalid, skipping.");
      return;
    }

    // The registry must exist before start binds the connector under the URL's jndi path.
    LocateRegistry.createRegistry(port);

    JMXServiceURL url = new JMXServiceURL(String.format(JMX_URL, hostname,
        port, hostname, port));
    System.out.println("Internal JMX URL: " + url);

    JMXServiceURL publicUrl = new JMXServiceURL(String.format(JMX_URL,
        publicHostname, port, publicHostname, port));
    System.out.println("External JMX URL: " + publicUrl);

    JMXConnectorServer cs =
        JMXConnectorServerFactory.newJMXConnectorServer(url,
            new HashMap<>(), ManagementFactory.getPlatformMBeanServer());
    cs.start();
  }

}
