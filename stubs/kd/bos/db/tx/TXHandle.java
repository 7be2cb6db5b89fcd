/*
 * Stand-in of the host platform: a transaction scope. Each statement of the H2 stand-in commits
 * on its own, so closing has nothing left to do.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
