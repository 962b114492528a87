/*
 * Part of the server stand-in (see Server.java): the invite screen: invite info, invitees, agent binding.
 */
public class InviteServices {

    static void register(Server s) {
    }
}
