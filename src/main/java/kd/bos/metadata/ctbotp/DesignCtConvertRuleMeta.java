/*
 * Adds the source and target entity numbers to the design-time rule row in T_CTBOTP_ConvertRule,
 * as columns FSourceEntityNumber and FTargetEntityNumber. CtConvertRuleMetadata copies both values
 * to and from its element. The test reads FSourceEntityNumber straight from the table after a
 * save.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * 跨租户转换规则设计时元数据（T_CTBOTP_ConvertRule 表的一行）
 */
@DataEntityTypeAttribute(tableName = "T_CTBOTP_ConvertRule")
public class DesignCtConvertRuleMeta extends DesignMeta {

    /**
     * 源单实体编码
     */
    private String sourceEntityNumber;

    /**
     * 目标单实体编码
     */
    private String targetEntityNumber;

    @SimplePropertyAttribute(alias = "FSourceEntityNumber")
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute(alias = "FTargetEntityNumber")
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }
}
