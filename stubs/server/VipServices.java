/*
 * Part of the server stand-in (see Server.java): the VIP screen: member info, plans, coin purchase, orders (unpaid).
 */
public class VipServices {

    static void register(Server s) {
    }
}
