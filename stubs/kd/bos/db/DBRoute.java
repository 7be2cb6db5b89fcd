/*
 * Stand-in of the host platform: a database route. Both routes lead to the one H2 database.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute("base");
    public static final DBRoute meta = new DBRoute("meta");

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public String getRouteKey() {
        return name;
    }
}
