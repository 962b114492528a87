/*
 * Part of the server stand-in (see Server.java): the task centre: tasks, sign-in bonus, rewards.
 */
public class TaskServices {

    static void register(Server s) {
    }
}
