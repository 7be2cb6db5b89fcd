/*
 * Stand-in of the host platform: writes and deletes rows of annotated ORM classes in the table
 * their type names, one column per simple property.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.DataEntityType.DataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataWriter {

    /** Inserts each object's row, or replaces the row with its primary key. */
    public static void save(IDataEntityType type, Object[] dataEntities) {
        if (dataEntities.length == 0) {
            return;
        }
        DataEntityType dType = (DataEntityType) type;
        List<DataEntityProperty> columns = dType.getProperties().stream().filter(p -> !p.isComplex())
                .collect(Collectors.toList());
        String sql = String.format("MERGE INTO %s (%s) KEY (%s) VALUES (%s)", dType.getAlias(),
                columns.stream().map(DataEntityProperty::getColumn).collect(Collectors.joining(",")),
                dType.getPrimaryKey().getColumn(), String.join(",", Collections.nCopies(columns.size(), "?")));
        List<Object[]> rows = new ArrayList<>(dataEntities.length);
        for (Object dataEntity : dataEntities) {
            rows.add(columns.stream().map(p -> p.getValue(dataEntity)).toArray());
        }
        DB.executeBatch(DBRoute.base, sql, rows);
    }

    /** Deletes the rows with the given primary keys. */
    public static void delete(IDataEntityType type, Object[] pks) {
        if (pks.length == 0) {
            return;
        }
        DataEntityType dType = (DataEntityType) type;
        String sql = String.format("DELETE FROM %s WHERE %s IN (%s)", dType.getAlias(), dType.getPrimaryKey().getColumn(),
                String.join(",", Collections.nCopies(pks.length, "?")));
        DB.execute(DBRoute.base, sql, pks);
    }
}
