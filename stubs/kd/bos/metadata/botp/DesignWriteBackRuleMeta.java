/*
 * Stand-in of the host platform: the design row of a write-back rule.
 */
package kd.bos.metadata.botp;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_BOTP_WriteBackRule")
public class DesignWriteBackRuleMeta extends DesignMeta {

    private Date createDate;
    private Long modifierId;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String sysStatus;
    private String custStatus;

    @SimplePropertyAttribute(alias = "FCreateDate")
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }

    @SimplePropertyAttribute(alias = "FModifierId")
    public Long getModifierId() { return modifierId; }
    public void setModifierId(Long modifierId) { this.modifierId = modifierId; }

    @SimplePropertyAttribute(alias = "FSourceEntityNumber")
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }

    @SimplePropertyAttribute(alias = "FTargetEntityNumber")
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }

    @SimplePropertyAttribute(alias = "FSysStatus")
    public String getSysStatus() { return sysStatus; }
    public void setSysStatus(String sysStatus) { this.sysStatus = sysStatus; }

    @SimplePropertyAttribute(alias = "FCustStatus")
    public String getCustStatus() { return custStatus; }
    public void setCustStatus(String custStatus) { this.custStatus = custStatus; }
}
