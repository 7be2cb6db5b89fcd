/*
 * Stand-in of the host platform: the interface the host calls the write-back rule plug-in through.
 */
package kd.bos.service.botp.metadata;

import java.util.HashSet;

public interface IWriteBackRuleMetaDaoPlugin {
    HashSet<String> loadDisableExtend(HashSet<String> extObjectIds);
}
