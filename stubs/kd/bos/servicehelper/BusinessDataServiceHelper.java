/*
 * Stand-in of the host platform: loads one row of an entity's table (the entity number is the
 * table). A column with a foreign key is given as the referenced row, nested.
 */
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        String where = Stream.of(filters).map(f -> f.getProperty() + " " + f.getCP() + " ?")
                .collect(Collectors.joining(" AND "));
        Object[] params = Stream.of(filters).map(QFilter::getValue).toArray();
        // Each call runs a fresh SELECT, plus one more for each non-null foreign key, and keeps
        // nothing between calls; the platform's loadSingleFromCache reads through its cache.
        Map<String, Object> row = DB.query(DBRoute.base, "SELECT * FROM " + entityName + " WHERE " + where, params, rs -> {
            if (!rs.next()) {
                return null;
            }
            Map<String, Object> values = new HashMap<>();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                values.put(md.getColumnName(i).toLowerCase(), rs.getObject(i));
            }
            return values;
        });
        if (row == null) {
            return null;
        }
        try (Connection con = DB.getConnection();
                ResultSet keys = con.getMetaData().getImportedKeys(null, null, entityName.toUpperCase())) {
            while (keys.next()) {
                String column = keys.getString("FKCOLUMN_NAME").toLowerCase();
                if (row.get(column) != null) {
                    row.put(column, loadSingleFromCache(keys.getString("PKTABLE_NAME"),
                            new QFilter[] { new QFilter(keys.getString("PKCOLUMN_NAME"), "=", row.get(column)) }));
                }
            }
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
        return new DynamicObject(row, row.get("fid"));
    }
}
