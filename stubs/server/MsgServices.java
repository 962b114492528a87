/*
 * Part of the server stand-in (see Server.java): the message tab: IM store and the services it calls.
 */
public class MsgServices {

    static void register(Server s) {
    }
}
