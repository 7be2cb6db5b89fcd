/*
 * Stand-in of the host platform: a table upgrade strategy; none is defined here.
 */
package kd.bos.metadata.upgrade;

public interface UpgradeStrategy {
}
