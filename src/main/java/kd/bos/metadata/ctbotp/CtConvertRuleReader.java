/*
 * Finds cross-tenant conversion rule ids in the rule tables and loads their metadata through
 * MetadataReader. Every query and read first goes to the current app group's gray tables or a
 * group-scoped reader, then falls back to the base tables or a plain reader if that finds nothing.
 * The tenant-aware queries first turn the source and target tenants into a tenant path number,
 * which filters rows by FTenantPath in the joined _S table. Runtime lookups leave out rows whose
 * FType is '2'.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.utils.CtTenantUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtConvertRuleReader {
    
    /**
     * Shared by all instances; it records per-rule read failures that loadMetas swallows.
     */
    private static final Log log = LogFactory.getLog(CtConvertRuleCache.class);

	/**
	 * Resource group for the localized messages raised in getTenantPathNumber.
	 */
	private static final String BOS_CTBOTP_METADATA = "bos-ctbotp-metadata";

    /**
     * Entity number of the tenant path data that getTenantPathNumber loads from the cache.
     */
    private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";

    /**
     * Field read from the loaded tenant path object; its value becomes the FTenantPath filter
     * value.
     */
    private static String KEY_NUMBER = "number";

	/**
	 * Reads non-base metadata; the result is null when neither the group-scoped reader nor the
	 * plain reader finds the id.
	 */
	public CtConvertRuleMetadata loadMeta(String id, boolean runtime) {
		return this.loadMeta(id, runtime, false);
	}

	/**
	 * Ids are loaded one by one in array order, and ids with no metadata are dropped, so the list
	 * can be shorter than the array; an empty array gives an empty list.
	 */
	public List<CtConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		List<CtConvertRuleMetadata> ruleMetaDatas = new ArrayList<>(16);
		for (String id : ids) {
			CtConvertRuleMetadata metadata = this.loadMeta(id, runtime);
            if (metadata != null) {
                ruleMetaDatas.add(metadata);
            }
		}
		return ruleMetaDatas;
	}
	
	/**
	 * The design meta type is passed to the reader, and its result is cast to the rule metadata
	 * class.
	 */
	public CtConvertRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
		return (CtConvertRuleMetadata) this.readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);
	}

    /**
     * Reads at design time, so rules with FType '2' are included. A KDBizException from tenant
     * path resolution is not caught here; only per-rule read failures are.
     */
    public List<CtConvertRuleMetadata> loadMetas(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant,
                                                 String targetDataCenter, String targetEntityNumber) {
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);

        List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter,
                targetEntityNumber, false);
        List<CtConvertRuleMetadata> ruleMetadatas = new ArrayList<>();
        for (String ruleId : ruleIds) {
            try {
                // A KDException for one rule is logged and that rule is skipped, so the other
                // rules are still returned.
                AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, false, false);
                if (metadata != null) {
                    ruleMetadatas.add((CtConvertRuleMetadata) metadata);
                }
            } catch (KDException exp) {
                log.error(exp);
            }

        }

        return ruleMetadatas;
    }

    /**
     * No tenant filter is applied, so every rule for the entity pair is returned whatever its
     * tenant path.
     */
    public List<CtConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);

        List<String> ruleIds = this.loadRuleIds(sourceEntityNumber, targetEntityNumber, false);
        List<CtConvertRuleMetadata> ruleMetadatas = new ArrayList<>();
        for (String ruleId : ruleIds) {
            try {
                AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, false, false);
                if (metadata != null) {
                    ruleMetadatas.add((CtConvertRuleMetadata) metadata);
                }
            } catch (KDException exp) {
                log.error(exp);
            }

        }

        return ruleMetadatas;
    }

	/**
	 * Both the id query and the reads use runtime mode. Nothing is caught, so a failing read
	 * aborts the whole call; rules whose read returns null are skipped.
	 */
	public List<CtConvertRuleElement> loadRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant,
			String targetDataCenter, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
		
		List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter,
                targetEntityNumber, true);
		List<CtConvertRuleElement> rules = new ArrayList<>(10);
		for (String ruleId : ruleIds) {			
			CtConvertRuleMetadata metadata = (CtConvertRuleMetadata) this.readRuleMetadata(ruleId, designerMetaType, true, false);				
			if (metadata != null) {
				rules.add(metadata.getRuleElement());
			}
		}
		
		return rules;
	}
	
	
	/**
	 * Example: in gray group g1 the query runs on T_CTBOTP_ConvertRule_g1 joined to
	 * T_CTBOTP_ConvertRule_S_g1. If that returns no ids, it runs again on the base tables with the
	 * same parameters. The WHERE test on s.FTenantPath drops rows that have no matching _S row,
	 * despite the LEFT JOIN.
	 */
	public List<String> loadRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant,
			String targetDataCenter, String targetEntityNumber, final boolean runtime) {
        // Throws KDBizException before any query if either tenant or the tenant path between them
        // is not configured.
        String tenantPathNumber = getTenantPathNumber(sourceTenant, sourceDataCenter, targetTenant, targetDataCenter);
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT a.FId ");
		sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule")).append(" a ");
		sBuilder.append("LEFT JOIN ").append(this.getGrayTableName("T_CTBOTP_ConvertRule_S")).append(" s ");
		sBuilder.append("ON ").append("a.fid =s.fid");
		sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
		sBuilder.append(" and s.FTenantPath = ? ");
		if (runtime) {
			// Runtime callers never receive rules of type '2'.
			sBuilder.append("and a.FType <> '2'");
		}

		// The values bind to the three placeholders in the order they appear in the SQL.
		SqlParameter[] params = new SqlParameter[3];
		params[0] = new SqlParameter(":FSourceEntityNumber", java.sql.Types.VARCHAR, sourceEntityNumber);
		params[1] = new SqlParameter(":FTargetEntityNumber", java.sql.Types.VARCHAR, targetEntityNumber);
		params[2] = new SqlParameter(":FTenantPath", java.sql.Types.VARCHAR, tenantPathNumber);
		// Collects FId values in row order; an empty result set yields an empty list, which
		// triggers the fallback below.
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					ids.add(id);
				}
				return ids;
			}
		};

        List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		// nothing in the gray group tables: fall back to the base tables
		if(ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {
			sBuilder = new StringBuilder();
			sBuilder.append("SELECT a.FId ");
			sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");
			sBuilder.append("LEFT JOIN ").append("T_CTBOTP_ConvertRule_S s ");
			sBuilder.append("ON ").append("a.fid =s.fid");
			sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
			sBuilder.append(" and s.FTenantPath = ? ");
			if (runtime) {
				sBuilder.append("and a.FType <> '2'");
			}
            ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		}
        return ruleIds;
	}

    /**
     * Same gray-then-base lookup as the tenant-aware overload, but only on the rule table without
     * the _S join, so it takes two parameters instead of three.
     */
    public List<String> loadRuleIds(String sourceEntityNumber, String targetEntityNumber, final boolean runtime) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT a.FId ");
        sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule")).append(" a ");
        sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
        if (runtime) {
            sBuilder.append("and a.FType <> '2'");
        }

        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FSourceEntityNumber", java.sql.Types.VARCHAR, sourceEntityNumber);
        params[1] = new SqlParameter(":FTargetEntityNumber", java.sql.Types.VARCHAR, targetEntityNumber);

        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FId");
                    ids.add(id);
                }
                return ids;
            }
        };

        List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
        // nothing in the gray group table: fall back to the base table
        if(ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {
            sBuilder = new StringBuilder();
            sBuilder.append("SELECT a.FId ");
            sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");
            sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
            if (runtime) {
                sBuilder.append("and a.FType <> '2'");
            }
            ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
        }
        return ruleIds;
    }
	
	/**
	 * Returns an empty string when the rule can't be loaded; otherwise serializes it with no base
	 * metadata.
	 */
	public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue) {
		String xmlData = "";
		CtConvertRuleMetadata convertRuleMetadata = this.loadMeta(ruleId, runtime);
		if (convertRuleMetadata != null) {

			CtConvertRuleTemplate template = new CtConvertRuleTemplate();			
			xmlData = template.buildDiffXml(convertRuleMetadata, null, onlyLocaleValue);
		}
		return xmlData;
	}	

	/**
	 * The first read uses a reader scoped to the current app group that ignores collection primary
	 * key values. Only in a gray group, and only if that read returns null, is it retried with a
	 * default MetadataReader.
	 */
	private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime,
			boolean isBaseMeta) {
		MetadataReader reader = createMetaReader();
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		if (meta == null && AppGroupUtils.isGrayGroup()) {
			reader = new MetadataReader();
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		return meta;
	}

	/**
	 * Example: table T_CTBOTP_ConvertRule in app group g1 becomes T_CTBOTP_ConvertRule_g1; outside
	 * a gray group the name is returned unchanged. The method is protected, so subclasses can
	 * redirect the table names.
	 */
	protected String getGrayTableName(String tabName) {
		if(!AppGroupUtils.isGrayGroup())
			return tabName;
		
		return String.format("%s_%s", tabName, AppGroupUtils.getCurrentAppGroup());
	}
	
	private MetadataReader createMetaReader() {
		MetadataReader reader = new MetadataReader();
		reader.setColloctionIgnorePKValue(true);		
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());

		return reader;
	}

    /**
     * Looks up both tenant records by tenant and account id, then loads the cached tenant path
     * whose source and target match their primary keys, and returns its number. Any missing step
     * throws KDBizException instead of returning empty.
     */
    private static String getTenantPathNumber(String sourceTenantId, String sourceAccountId,
                                       String targetTenantId, String targetAccountId) {

        DynamicObject sourceTenant = CtTenantUtil.getTenantInfoById(sourceTenantId,sourceAccountId);
        DynamicObject targetTenant = CtTenantUtil.getTenantInfoById(targetTenantId,targetAccountId);

        if (sourceTenant == null){
            throw new KDBizException(String.format(ResManager.loadKDString("源租户:%s找不到对应启用的租户配置。", "CtConvertRuleReader_1", BOS_CTBOTP_METADATA, new Object[0]), sourceTenantId, targetTenantId));
        }

        if (targetTenant == null){
            throw new KDBizException(String.format(ResManager.loadKDString("目标租户:%s找不到对应启用的租户配置。", "CtConvertRuleReader_2", BOS_CTBOTP_METADATA, new Object[0]), targetTenantId));
        }

        QFilter[] filter = new QFilter[2];
        filter[0] = new QFilter("sourcetenant", "=",sourceTenant.getPkValue());
        filter[1] = new QFilter("targettenant", "=", targetTenant.getPkValue());

        // Both filters must match; if no tenant path is configured for this pair, the else branch
        // throws.
        DynamicObject tenantPath = BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH,  filter);

        String number= "";
        if (tenantPath != null) {
            number = tenantPath.getString(KEY_NUMBER);
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("源租户:%1$s，目标租户:%2$s找不到对应的租户路线。","CtConvertRuleReader_0",BOS_CTBOTP_METADATA, new Object[0]),sourceTenantId,targetTenantId));
        }

        return number;
    }
}
