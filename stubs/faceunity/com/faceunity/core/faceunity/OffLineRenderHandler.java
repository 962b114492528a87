/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.faceunity;

import java.util.concurrent.LinkedBlockingQueue;

/** Runs queued events one by one on a render thread of its own, between onResume and onPause. */
public class OffLineRenderHandler {
    private static final OffLineRenderHandler INSTANCE = new OffLineRenderHandler();
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private Thread thread;

    public static OffLineRenderHandler getInstance() { return INSTANCE; }

    public synchronized void onResume() {
        if (thread != null) return;
        thread = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) events.take().run();
            } catch (InterruptedException ignored) {
            }
        }, "OffLineRenderHandler");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void onPause() {
        if (thread == null) return;
        thread.interrupt();
        thread = null;
        events.clear();
    }

    public void queueEvent(Runnable event) { events.add(event); }
}
