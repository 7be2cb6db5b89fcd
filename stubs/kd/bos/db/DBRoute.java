/*
 * Stand-in of the host platform: a database route. Both routes lead to the one H2 database.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute("base");
    public static final DBRoute meta = new DBRoute("meta");

    private DBRoute(String name) {
    }
}
