/*
 * Stand-in of the host platform: the ORM type of a class; its alias is the table.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getAlias();
}
