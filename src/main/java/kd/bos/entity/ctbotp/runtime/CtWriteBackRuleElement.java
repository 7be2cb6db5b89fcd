/*
 * Holds one cross-tenant write-back rule: an id marked as primary key, a locale name, the source
 * and target entity numbers and two status strings. Each is exposed through an annotated getter so
 * the metadata serializer picks it up. The example fills it through
 * CtWriteBackRuleMetadata.getRuleElement, saves it with a MetadataWriter for WriteBackRuleModel
 * and reads it back through DesignWriteBackRuleMeta.
 */
package kd.bos.entity.ctbotp.runtime;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 跨租户反写规则元素
 */
public class CtWriteBackRuleElement {

    /**
     * 规则ID
     */
    private String id;
    /**
     * 规则名称
     */
    private LocaleString name;
    /**
     * 源单实体编码
     */
    private String sourceEntityNumber;
    /**
     * 目标单实体编码
     */
    private String targetEntityNumber;
    /**
     * 系统状态
     */
    private String sysStatus;
    /**
     * 客户状态
     */
    private String custStatus;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    /**
     * The example sets '1' here and '2' in custStatus; this class puts no limits on either string.
     */
    @SimplePropertyAttribute
    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    @SimplePropertyAttribute
    public String getCustStatus() {
        return custStatus;
    }

    public void setCustStatus(String custStatus) {
        this.custStatus = custStatus;
    }
}
