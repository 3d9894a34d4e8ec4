package request;

/** The game server's address: the setting game.server.address, by default a server on this machine. */
public final class ServerConfig {

    public enum HostType { BASE_IF }

    private ServerConfig() {
    }

    public static String getAddress() {
        return System.getProperty("game.server.address", "http://127.0.0.1:8080/");
    }
}
