/*
 * Callback type whose single method receives an Event to broadcast.
 */
package baid.gcba.com.loginbaid.profile;

public interface EventListener {
    public void broadcastEvent(Event event);
}
