/*
 * Stand-in of the host platform: with no upgrade strategy, types and table names stay as they are.
 */
package kd.bos.metadata.upgrade;

import kd.bos.dataentity.metadata.IDataEntityType;

public class UpgradeHelper {

    public static IDataEntityType getDataEntityType(IDataEntityType type, UpgradeStrategy strategy, String appGroup) {
        return type;
    }

    public static String getTableName(String tableName, UpgradeStrategy strategy, String appGroup) {
        return tableName;
    }
}
