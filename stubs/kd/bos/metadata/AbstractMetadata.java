/*
 * Stand-in of the host platform: the base of all metadata, with the serialized common properties
 * and the copy to and from the design row. A model without a language table has no language rows.
 */
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class AbstractMetadata {

    private String modelType;
    private String devType;
    private String parentId;
    private String masterId;
    private String isv;
    private String bizappId;
    private int subSysId;
    private String modifierId;
    private Date modifyDate;

    public abstract String getId();

    public abstract void setId(String id);

    public abstract LocaleString getName();

    public abstract void setName(LocaleString name);

    public abstract IDataEntityType getDesingerMetaType();

    public IDataEntityType getDesingerMetaLType() {
        return null;
    }

    @SimplePropertyAttribute
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }

    @SimplePropertyAttribute
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }

    @SimplePropertyAttribute
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }

    @SimplePropertyAttribute
    public String getMasterId() { return masterId; }
    public void setMasterId(String masterId) { this.masterId = masterId; }

    @SimplePropertyAttribute
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }

    @SimplePropertyAttribute
    public String getBizappId() { return bizappId; }
    public void setBizappId(String bizappId) { this.bizappId = bizappId; }

    @SimplePropertyAttribute
    public int getSubSysId() { return subSysId; }
    public void setSubSysId(int subSysId) { this.subSysId = subSysId; }

    @SimplePropertyAttribute
    public String getModifierId() { return modifierId; }
    public void setModifierId(String modifierId) { this.modifierId = modifierId; }

    @SimplePropertyAttribute
    public Date getModifyDate() { return modifyDate; }
    public void setModifyDate(Date modifyDate) { this.modifyDate = modifyDate; }

    /** A new design row holding the given XML and this metadata's columns. */
    public DesignMeta convertToDesignMeta(String xml) {
        DesignMeta designMeta = (DesignMeta) ((DataEntityType) getDesingerMetaType()).createInstance();
        designMeta.setDataXml(xml);
        setDesignMeta(designMeta);
        return designMeta;
    }

    /** One language row per language of the name. */
    public List<DesignMetaL> convertToDesignMetaLs() {
        List<DesignMetaL> rows = new ArrayList<>();
        if (getDesingerMetaLType() != null && getName() != null) {
            for (String localeId : getName().keySet()) {
                DesignMetaL row = (DesignMetaL) ((DataEntityType) getDesingerMetaLType()).createInstance();
                setDesignMetaL(localeId, row);
                rows.add(row);
            }
        }
        return rows;
    }

    public void convertFromDesignMeta(DesignMeta designMeta) {
        setDevType(designMeta.getType());
        setParentId(designMeta.getParentId());
        setMasterId(designMeta.getMasterId());
        setIsv(designMeta.getIsv());
        setBizappId(designMeta.getBizappId());
        setModifyDate(designMeta.getModifyDate());
    }

    protected void setDesignMeta(DesignMeta designMeta) {
        designMeta.setId(getId());
        designMeta.setType(getDevType());
        designMeta.setParentId(getParentId());
        designMeta.setMasterId(getMasterId());
        designMeta.setIsv(getIsv());
        designMeta.setBizappId(getBizappId());
        designMeta.setModifyDate(getModifyDate());
    }

    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        designMetaL.setPkId(getId() + "_" + localeId);
        designMetaL.setId(getId());
        designMetaL.setLocaleId(localeId);
    }
}
