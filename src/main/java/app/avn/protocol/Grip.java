package app.avn.protocol;

/**
 * Relay handle passed to SocketRegistry.setRelay; nothing calls a member of it.
 */
public class Grip {
}
