/*
 * Delivers a cancel to a CancelForwarder's listener on whichever thread runs it.
 */
package tasks;

public final class CancelDispatchRunnable implements Runnable {
    public final CancelForwarder owner;

    @Override
    public final void run() {
        // Reads the listener again under the forwarder's lock, since the field is mutable and may
        // be null by the time this runs; onCanceled is called while the lock is still held.
        synchronized (CancelForwarder.getLock(this.owner)) {
            if (CancelForwarder.getListener(this.owner) != null) {
                CancelForwarder.getListener(this.owner).onCanceled();
            }
        }
    }

    public CancelDispatchRunnable(CancelForwarder owner) {
        this.owner = owner;
    }
}
