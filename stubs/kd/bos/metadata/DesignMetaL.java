/*
 * Stand-in of the host platform: one language row of a metadata design row.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMetaL {

    private String pkId;
    private String id;
    private String localeId;
    private String name;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FPKId")
    public String getPkId() { return pkId; }
    public void setPkId(String pkId) { this.pkId = pkId; }

    @SimplePropertyAttribute(alias = "FId")
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @SimplePropertyAttribute(alias = "FLocaleId")
    public String getLocaleId() { return localeId; }
    public void setLocaleId(String localeId) { this.localeId = localeId; }

    @SimplePropertyAttribute(alias = "FName")
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
