/*
 * Stand-in of the host platform: the common columns of a metadata design row.
 */
package kd.bos.metadata;

import java.util.Date;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMeta {

    private String id;
    private String dataXml;
    private String type;
    private String parentId;
    private String masterId;
    private String isv;
    private String bizappId;
    private Date modifyDate;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FId")
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @SimplePropertyAttribute(alias = "FDataXml")
    public String getDataXml() { return dataXml; }
    public void setDataXml(String dataXml) { this.dataXml = dataXml; }

    @SimplePropertyAttribute(alias = "FType")
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @SimplePropertyAttribute(alias = "FParentId")
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }

    @SimplePropertyAttribute(alias = "FMasterId")
    public String getMasterId() { return masterId; }
    public void setMasterId(String masterId) { this.masterId = masterId; }

    @SimplePropertyAttribute(alias = "FISV")
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }

    @SimplePropertyAttribute(alias = "FBizAppId")
    public String getBizappId() { return bizappId; }
    public void setBizappId(String bizappId) { this.bizappId = bizappId; }

    @SimplePropertyAttribute(alias = "FModifyDate")
    public Date getModifyDate() { return modifyDate; }
    public void setModifyDate(Date modifyDate) { this.modifyDate = modifyDate; }
}
