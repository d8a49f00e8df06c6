package stub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * Starts, once per JVM, what the app reaches over the network, on 127.0.0.1 and the ports of the
 * system properties server.port and broker.port: the property server stand-in and an MQTT broker
 * (Moquette). The tests and the start use it; the app is pointed at both by rtc.host and
 * rtc.mqtt.host.
 */
public class Loopback {

    public static synchronized void start() throws IOException {
        if (System.getProperty("loopback.started") != null) {
            return;
        }
        PropertyServer.start(Integer.parseInt(System.getProperty("server.port")), "stubs/server/accounts.txt");
        Properties broker = new Properties();
        broker.setProperty("host", "127.0.0.1");
        broker.setProperty("port", System.getProperty("broker.port"));
        broker.setProperty("allow_anonymous", "true");
        broker.setProperty("persistence_enabled", "false");
        broker.setProperty("websocket_port", "disabled");
        broker.setProperty("telemetry_enabled", "false");
        new Server().startServer(new MemoryConfig(broker));
        System.setProperty("loopback.started", "true");
    }
}
