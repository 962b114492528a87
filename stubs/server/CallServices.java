/*
 * Part of the server stand-in (see Server.java): TRTC call rooms: enter, leave, members and their streams.
 */
public class CallServices {

    static void register(Server s) {
    }
}
