/*
 * Runnable that, when run, posts a null task on the Outgoing object's handler after 200 ms.
 */
package com.quabelio.smartfullscreencallerid;

class PostDelayedTask implements Runnable {
    final Outgoing outgoing;
    PostDelayedTask(Outgoing outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public void run() {
        outgoing.handler.postDelayed(null, 200);
    }
}
