/*
 * Stand-in of the host platform: a language row of a write-back rule.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_BOTP_WriteBackRule_L")
public class DesignWriteBackRuleMetaL extends DesignMetaL {
}
