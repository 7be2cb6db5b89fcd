-- Tables of the cross-tenant conversion and write-back rules, and of the tenant configuration.
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule (
    FId VARCHAR(36) PRIMARY KEY, FDataXml CLOB, FType VARCHAR(10), FParentId VARCHAR(36),
    FMasterId VARCHAR(36), FISV VARCHAR(50), FBizAppId VARCHAR(36), FModifyDate TIMESTAMP,
    FSourceEntityNumber VARCHAR(100), FTargetEntityNumber VARCHAR(100));
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule_S (
    FId VARCHAR(36) PRIMARY KEY, FEnabled CHAR(1), FSourceTenant VARCHAR(100),
    FSourceDatacenter VARCHAR(100), FSourceAccountNumber VARCHAR(100), FTargetTenant VARCHAR(100),
    FTargetDatacenter VARCHAR(100), FTargetAccountNumber VARCHAR(100), FTenantPath VARCHAR(100),
    FIsDefault CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRuleVer (
    FId BIGINT PRIMARY KEY, FRuleId VARCHAR(36), FOriVersion BIGINT, FExtVersion BIGINT,
    FCreateDate TIMESTAMP, FModifyDate TIMESTAMP, FModifier BIGINT, FData CLOB);
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule (
    FId VARCHAR(36) PRIMARY KEY, FDataXml CLOB, FType VARCHAR(10), FParentId VARCHAR(36),
    FMasterId VARCHAR(36), FISV VARCHAR(50), FBizAppId VARCHAR(36), FModifyDate TIMESTAMP,
    FCreateDate TIMESTAMP, FModifierId BIGINT, FSourceEntityNumber VARCHAR(100),
    FTargetEntityNumber VARCHAR(100), FSysStatus VARCHAR(10), FCustStatus VARCHAR(10));
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_L (
    FPKId VARCHAR(50) PRIMARY KEY, FId VARCHAR(36), FLocaleId VARCHAR(10), FName VARCHAR(200));
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_S (FId VARCHAR(36) PRIMARY KEY, FCustStatus VARCHAR(10));
CREATE TABLE IF NOT EXISTS bos_ctbotp_tenant (
    fid BIGINT PRIMARY KEY, tenantid VARCHAR(100), accountid VARCHAR(100),
    accountnumber VARCHAR(100), enable CHAR(1));
CREATE TABLE IF NOT EXISTS bos_ctbotp_tenantpath (
    fid BIGINT PRIMARY KEY, number VARCHAR(100),
    sourcetenant BIGINT REFERENCES bos_ctbotp_tenant(fid),
    targettenant BIGINT REFERENCES bos_ctbotp_tenant(fid));
