package baid.gcba.com.loginbaid.profile;

/**
 * Something that happened, passed to EventListener.broadcastEvent; it carries no data.
 */
public class Event {
}
