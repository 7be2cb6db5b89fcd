/*
 * Carries one cross-tenant route as six plain strings: tenant, account ID and entity number for
 * each side. The accessors store and return values with no checks, so null or blank parts pass
 * through unchanged. The example and the test build one and hand it to CtConvertRuleWriter.delete
 * to remove the rules on that route.
 */
package kd.bos.entity.ctbotp;

/**
 * 跨租户转换路线：源租户、源单到目标租户、目标单
 */
public class CtConvertPath {

    /**
     * 源租户
     */
    private String sourceTenant;
    /**
     * 源账套ID
     */
    private String sourceAccountId;
    /**
     * 源单实体编码
     */
    private String sourceEntityNumber;
    /**
     * 目标租户
     */
    private String targetTenant;
    /**
     * 目标账套ID
     */
    private String targetAccountId;
    /**
     * 目标单实体编码
     */
    private String targetEntityNumber;

    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    /**
     * Holds the tenant's account ID, which is the accountid column of bos_ctbotp_tenant, not the
     * account number that a loaded rule element reports.
     */
    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }
}
