/*
 * Holds one cross-tenant conversion rule as a bean whose annotated getters are the properties the
 * metadata serializer reads and writes, with the id getter marked as the primary key. A saved rule
 * keeps its entity numbers, tenant path and enabled flag. When it is read back, the test shows the
 * tenant fields filled from the tenant path: source data center holds the tenant's account ID, and
 * the account numbers come from the tenant rows. Setters only assign, so any agreement between the
 * fields is up to the callers.
 */
package kd.bos.entity.ctbotp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 跨租户转换规则元素：源租户、源单到目标租户、目标单的转换规则
 */
public class CtConvertRuleElement {

    /**
     * 规则ID
     */
    private String id;
    /**
     * 规则名称
     */
    private LocaleString name;
    /**
     * 是否启用
     */
    private boolean enabled;
    /**
     * 源租户
     */
    private String sourceTenant;
    /**
     * 源数据中心
     */
    private String sourceDataCenter;
    /**
     * 源账套编码
     */
    private String sourceAccountNumber;
    /**
     * 目标租户
     */
    private String targetTenant;
    /**
     * 目标数据中心
     */
    private String targetDataCenter;
    /**
     * 目标账套编码
     */
    private String targetAccountNumber;
    /**
     * 租户路线编码
     */
    private String tenantPath;
    /**
     * 源单所属业务应用ID
     */
    private String sBizAppId;
    /**
     * 源单实体编码
     */
    private String sourceEntityNumber;
    /**
     * 目标单实体编码
     */
    private String targetEntityNumber;
    /**
     * 标准规则版本ID
     */
    private long currentVerId;
    /**
     * 扩展规则版本ID
     */
    private long extVerId;
    /**
     * 是否默认规则
     */
    private boolean isDefault;

    /**
     * As the primary key, the rule id identifies the rule in the reader, the writer and the cache
     * keys the test checks.
     */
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

    /**
     * Stored as '1' or '0' in FEnabled of T_CTBOTP_ConvertRule_S; the test reads a rule whose
     * status row is missing as enabled.
     */
    @SimplePropertyAttribute
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SimplePropertyAttribute
    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    @SimplePropertyAttribute
    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    @SimplePropertyAttribute
    public String getSourceAccountNumber() {
        return sourceAccountNumber;
    }

    public void setSourceAccountNumber(String sourceAccountNumber) {
        this.sourceAccountNumber = sourceAccountNumber;
    }

    @SimplePropertyAttribute
    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    @SimplePropertyAttribute
    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
    }

    @SimplePropertyAttribute
    public String getTargetAccountNumber() {
        return targetAccountNumber;
    }

    public void setTargetAccountNumber(String targetAccountNumber) {
        this.targetAccountNumber = targetAccountNumber;
    }

    /**
     * Number of a bos_ctbotp_tenantpath row; that row's source and target tenants supply the
     * tenant fields above when the rule is read.
     */
    @SimplePropertyAttribute
    public String getTenantPath() {
        return tenantPath;
    }

    public void setTenantPath(String tenantPath) {
        this.tenantPath = tenantPath;
    }

    /**
     * Saved to the FBizAppId column of T_CTBOTP_ConvertRule.
     */
    @SimplePropertyAttribute
    public String getsBizAppId() {
        return sBizAppId;
    }

    public void setsBizAppId(String sBizAppId) {
        this.sBizAppId = sBizAppId;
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
     * Filled by the writer's save. It is nonzero for a standard rule, and for an extension rule it
     * equals the parent's version, with the extension's own version in extVerId. Re-saving a
     * parent gives an inheriting rule a new value here but leaves an extension's value unchanged.
     */
    @SimplePropertyAttribute
    public long getCurrentVerId() {
        return currentVerId;
    }

    public void setCurrentVerId(long currentVerId) {
        this.currentVerId = currentVerId;
    }

    @SimplePropertyAttribute
    public long getExtVerId() {
        return extVerId;
    }

    public void setExtVerId(long extVerId) {
        this.extVerId = extVerId;
    }

    /**
     * In the test, saveDefaultStatus writes this to FIsDefault for the standard rule but leaves
     * the extension's value at '0'.
     */
    @SimplePropertyAttribute
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
