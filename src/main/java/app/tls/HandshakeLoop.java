/*
 * Task queued on the transport that re-reads the handshake status from the engine and continues
 * the handshake; resume, called once delegated tasks finish, triggers it through wakeUp.
 */
package app.tls;

import app.scheduler.ImmediateTask;

class HandshakeLoop extends ImmediateTask {

    final TlsConnection connection;

    HandshakeLoop(TlsConnection connection) {
        this.connection = connection;
    }

    @Override
    protected void execute() {
        connection.handshakeStatus = connection.engine.getHandshakeStatus();
        connection.continueHandshake();
    }

    @Override
    protected void cleanup() {
    }

    @Override
    protected boolean handleError(Exception e) {
        return false;
    }

    public void resume() {
        wakeUp();
    }
}
