/*
 * Maps one version record of a conversion rule onto T_CTBOTP_ConvertRuleVer, with each property
 * aliased to its column and FId as the primary key. The test shows CtConvertRuleWriter.saveRuleVer
 * leaving one row per rule even when it is called twice. It also shows FData holding text that
 * includes the rule's entity numbers, and deleting a rule removing its rows here as well.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 跨租户转换规则版本（T_CTBOTP_ConvertRuleVer 表的一行）
 */
@DataEntityTypeAttribute(tableName = "T_CTBOTP_ConvertRuleVer")
public class CtConvertRuleVer {

    private long fid;
    /**
     * 规则ID
     */
    private String ruleId;
    /**
     * 标准规则版本ID
     */
    private long oriVersion;
    /**
     * 扩展规则版本ID
     */
    private long extVersion;
    private Date createDate;
    private Date modifyDate;
    private long modifier;
    /**
     * 规则元素的JSON快照
     */
    private String data;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FId")
    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    /**
     * Joins the row to its rule by rule id; the test counts version rows through FRuleId.
     */
    @SimplePropertyAttribute(alias = "FRuleId")
    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Both version numbers are plain longs; nothing in this class ties them to the element's
     * currentVerId and extVerId.
     */
    @SimplePropertyAttribute(alias = "FOriVersion")
    public long getOriVersion() {
        return oriVersion;
    }

    public void setOriVersion(long oriVersion) {
        this.oriVersion = oriVersion;
    }

    @SimplePropertyAttribute(alias = "FExtVersion")
    public long getExtVersion() {
        return extVersion;
    }

    public void setExtVersion(long extVersion) {
        this.extVersion = extVersion;
    }

    @SimplePropertyAttribute(alias = "FCreateDate")
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @SimplePropertyAttribute(alias = "FModifyDate")
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    @SimplePropertyAttribute(alias = "FModifier")
    public long getModifier() {
        return modifier;
    }

    public void setModifier(long modifier) {
        this.modifier = modifier;
    }

    @SimplePropertyAttribute(alias = "FData")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
