/*
 * Tracks one process-wide owner: acquire succeeds when the slot is empty or already held by that
 * same object, and release clears it only for the holder.
 */
package com.CyriNix.common.beauty;

/**
 * Holds the single object that currently owns the TRTC media.
 */
public final class TrtcMediaOwner {
    private static Object current;

    private TrtcMediaOwner() {
    }

    public static synchronized boolean acquire(Object owner) {
        if (current != null && current != owner) {
            return false;
        }
        current = owner;
        return true;
    }

    public static synchronized void release(Object owner) {
        if (current == owner) {
            current = null;
        }
    }
}
