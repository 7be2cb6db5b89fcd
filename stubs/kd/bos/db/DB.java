/*
 * Stand-in of the host platform: runs SQL over JDBC against H2. The JDBC URL comes from the
 * system property kd.db.url, an in-memory database by default; every route uses it.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.KDException;

public class DB {

    private static final AtomicLong ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:ctbotp;DB_CLOSE_DELAY=-1"), "sa", "");
    }

    public static long genGlobalLongId() {
        return ID.incrementAndGet();
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, SqlBuilder builder, ResultSetHandler<T> handler) {
        return query(route, builder.getSql(), builder.getParams(), handler);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }
}
