/*
 * Persists and reloads extra state for convert rule metadata that links a source tenant to a
 * target tenant. The state lives in a side table named after the design entity's alias with an _S
 * suffix: an enabled flag, the source and target tenant, data center and account number, and a
 * tenant path number. On save, the default metadata save runs first, then side rows are upserted
 * in two batches and the matching entries are dropped from the shared CtConvertRule cache. On
 * read, afterReadMeta fills the enabled flag and tenant path from the side row, then uses that
 * path number to load a bos_ctbotp_tenantpath record and copy its tenant details onto the rule
 * element. The upgrade strategy and app group are static, so a value set through any instance
 * applies to all instances and to saveTenantInfo.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.metadata.ICtConvertRuleMetaDaoPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtConvertRuleMetaDaoPlugin implements IMetadataDaoPlugIn, ICtConvertRuleMetaDaoPlugin {
    /**
     * Reassigned on every getDesignMetaType call rather than reused from an earlier call.
     */
    private static IDataEntityType designMetaType;

    /**
     * Entity and field names that getTenantPath uses to look up a tenant path record by its
     * number.
     */
    private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";


    private static String KEY_NUMBER = "number";

    /**
     * Property names that loadTenantInfo reads from the tenant path record (the source and target
     * tenant references) and from each referenced tenant object.
     */
    private static final String KEY_SOURCE_TENANT = "sourcetenant";
    private static final String KEY_TARGET_TENANT = "targettenant";
    private static final String KEY_TENANTID = "tenantid";
    private static final String KEY_ACCOUNTID = "accountid";
    private static final String KEY_ACCOUNTNUMBER = "accountnumber";

    /**
     * Both are static and go to UpgradeHelper whenever the entity type or table name is resolved,
     * so a value set on one instance changes the result for every instance.
     */
    private static UpgradeStrategy upgradeStrategy;
    private static String appGroup;

    public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
        CtConvertRuleMetaDaoPlugin.upgradeStrategy = upgradeStrategy;
    }

    public void setAppGroup(String appGroup) {
        CtConvertRuleMetaDaoPlugin.appGroup = appGroup;
    }

    /**
     * Resolves the upgraded design type afresh on each call, so a changed upgrade strategy or app
     * group takes effect on the next query.
     */
    private synchronized IDataEntityType getDesignMetaType() {
        designMetaType = UpgradeHelper.getDataEntityType(OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class), upgradeStrategy, appGroup);
        return designMetaType;
    }

    /**
     * Returns the subset of the given ids whose side row has FEnabled other than '1'; ids with no
     * side row are never returned. An empty input returns an empty set without touching the
     * database. Example: {A, B} with A stored as '0' and B as '1' gives {A}.
     */
    public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
        HashSet<String> disableIds = new HashSet<String>();
        if (extObjectIds.size() == 0) {
            return disableIds;
        }
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append(String.format("SELECT FId FROM %s_S WHERE FEnabled <> '1' and ", getDesignMetaType().getAlias()));
        sBuilder.appendIn("FId", extObjectIds.toArray());
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FId");
                    list.add(id);
                }
                return list;
            }
        };
        List<String> list = DB.query(DBRoute.base, sBuilder, action);
        disableIds.addAll(list);
        return disableIds;
    }

    /**
     * Runs the interface's default save first, then stores side data only for
     * CtConvertRuleMetadata entries; other metadata types in the array get no side row and no
     * cache eviction.
     */
    @Override
    public void save(AbstractMetadata[] metadatas) {
        IMetadataDaoPlugIn.super.save(metadatas);
        List<CtConvertRuleMetadata> metadataList = new ArrayList<>(metadatas.length);

        Set<String> removeRuleIds = new HashSet<>(16);

        for (AbstractMetadata metadata : metadatas) {
            if (metadata instanceof CtConvertRuleMetadata) {
                CtConvertRuleMetadata ruleMetadata = (CtConvertRuleMetadata) metadata;
                metadataList.add(ruleMetadata);
                removeRuleIds.add(ruleMetadata.getId());
                // Rules with dev type "2" also evict their master id. getDevType must not return
                // null here, because equals is called on its result.
                if (ruleMetadata.getDevType().equals("2")) {
                    removeRuleIds.add(ruleMetadata.getMasterId());
                }
            }
        }
        // Side rows are written before the cache eviction, so any entry rebuilt after the removal
        // reads the new values.
        saveExtInfo(metadataList);

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true));
        // Skips the cache call when the batch held no convert rule metadata.
        if (!CollectionUtils.isEmpty(removeRuleIds)) {
            cache.remove(removeRuleIds.toArray(new String[0]));
        }
    }

    /**
     * Order matters: loadTenantInfo reads the tenant path that loadTenantPath has just set. The
     * casts fail for metadata that is not a CtConvertRuleMetadata.
     */
    public void afterReadMeta(AbstractMetadata meta) {
        loadStatus((CtConvertRuleMetadata) meta);
        loadTenantPath((CtConvertRuleMetadata) meta);
        loadTenantInfo((CtConvertRuleMetadata) meta);
    }

    /**
     * Upserts one side row per rule. It first finds which ids already have a row, updates those in
     * one batch, then inserts the rest in a second batch. Example: ids A, B and C with only B
     * stored give an update for B and inserts for A and C. Duplicate ids in the list make
     * Collectors.toMap throw IllegalStateException.
     */
    private void saveExtInfo(List<CtConvertRuleMetadata> metaDatas) {
        String tableName = UpgradeHelper.getTableName(getDesignMetaType().getAlias(), upgradeStrategy, appGroup);
        List<String> fidList = metaDatas.stream().map(CtConvertRuleMetadata::getId).collect(Collectors.toList());
        Map<String, CtConvertRuleMetadata> metadataMap = metaDatas.stream().collect(Collectors.toMap(CtConvertRuleMetadata::getId, item -> item));
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append(String.format("select FID from %s_S where ", tableName));
        sBuilder.appendIn("FId", fidList.toArray());

        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> exist = new ArrayList<>(16);
                while (rs.next()) {
                    exist.add(rs.getString("FID"));
                }
                return exist;
            }
        };
        List<String> exist = DB.query(DBRoute.base, sBuilder, action);
        if(exist.size()>0) {//执行批量更新
            List<Object[]> paramList = new ArrayList<>(exist.size());
            // Each parameter array follows the order of the ? marks: the eight SET columns first,
            // then FId for the WHERE clause.
            String sql = String.format("update %s_S set "+"FEnabled = ?,"+"FSourceTenant = ?,"+"FSourceDatacenter = ?,"+"FSourceAccountNumber = ?,"+"FTargetTenant = ?,"+"FTargetDatacenter = ?,"+"FTargetAccountNumber = ?,"+"FTenantPath= ?  where FId = ? ",tableName);
            for (String id : exist) {
                // exist holds ids from the queried fidList, so each one maps back to its metadata.
                CtConvertRuleMetadata metadata = metadataMap.get(id);
                SqlParameter[] params = new SqlParameter[9];
                // Enabled is stored as the text '1' or '0', which loadStatus and loadDisableExtend
                // compare against '1'.
                params[0] = new SqlParameter(":FEnabled", Types.CHAR, metadata.getRuleElement().isEnabled() ? "1" : "0");
                params[1] = new SqlParameter(":FSourceTenant", Types.VARCHAR, metadata.getRuleElement().getSourceTenant());
                params[2] = new SqlParameter(":FSourceDatacenter", Types.VARCHAR, metadata.getRuleElement().getSourceDataCenter());
                params[3] = new SqlParameter(":FSourceAccountNumber", Types.VARCHAR, metadata.getRuleElement().getSourceAccountNumber());
                params[4] = new SqlParameter(":FTargetTenant", Types.VARCHAR, metadata.getRuleElement().getTargetTenant());
                params[5] = new SqlParameter(":FTargetDatacenter", Types.VARCHAR, metadata.getRuleElement().getTargetDataCenter());
                params[6] = new SqlParameter(":FTargetAccountNumber", Types.VARCHAR, metadata.getRuleElement().getTargetAccountNumber());
                params[7] = new SqlParameter(":FTenantPath", Types.VARCHAR, metadata.getRuleElement().getTenantPath());
                params[8] = new SqlParameter(":FId", Types.VARCHAR, metadata.getId());
                paramList.add(params);
            }
            DB.executeBatch(DBRoute.base, sql, paramList);
        }

        // After this removal, fidList holds only ids that have no side row, and those are inserted
        // next.
        fidList.removeAll(exist);
        if(fidList.size()>0){//执行批量新增
            List<Object[]> paramList = new ArrayList<>(exist.size());
            // FID leads the column list here, so the parameter array starts with the id, unlike
            // the update above.
            String sql = String.format("insert into %s_S (FID, FEnabled, FSourceTenant, FSourceDatacenter, FSourceAccountNumber, FTargetTenant, FTargetDatacenter, FTargetAccountNumber, FTenantPath) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", tableName);
            for (String id : fidList) {
                CtConvertRuleMetadata metadata = metadataMap.get(id);
                SqlParameter[] params = new SqlParameter[9];
                params[0] = new SqlParameter(":FId", Types.VARCHAR, metadata.getId());
                params[1] = new SqlParameter(":FEnabled", Types.CHAR, metadata.getRuleElement().isEnabled() ? "1" : "0");
                params[2] = new SqlParameter(":FSourceTenant", Types.VARCHAR, metadata.getRuleElement().getSourceTenant());
                params[3] = new SqlParameter(":FSourceDatacenter", Types.VARCHAR, metadata.getRuleElement().getSourceDataCenter());
                params[4] = new SqlParameter(":FSourceAccountNumber", Types.VARCHAR, metadata.getRuleElement().getSourceAccountNumber());
                params[5] = new SqlParameter(":FTargetTenant", Types.VARCHAR, metadata.getRuleElement().getTargetTenant());
                params[6] = new SqlParameter(":FTargetDatacenter", Types.VARCHAR, metadata.getRuleElement().getTargetDataCenter());
                params[7] = new SqlParameter(":FTargetAccountNumber", Types.VARCHAR, metadata.getRuleElement().getTargetAccountNumber());
                params[8] = new SqlParameter(":FTenantPath", Types.VARCHAR, metadata.getRuleElement().getTenantPath());
                paramList.add(params);
            }
            DB.executeBatch(DBRoute.base, sql, paramList);
        }
    }

    /**
     * Writes only the tenant path of one rule. It updates the rule's side row if one exists, and
     * otherwise inserts a row with just FID and FTenantPath, leaving the other side columns unset.
     * Being static, it takes the entity type from OrmUtils without the upgrade step in
     * getDesignMetaType, but it still applies the static strategy and group to the table name.
     */
    public static void saveTenantInfo(CtConvertRuleMetadata meta) {
        IDataEntityType dType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
        String tableName = UpgradeHelper.getTableName(dType.getAlias(), upgradeStrategy, appGroup);
        String sqlExists = String.format("select FID from %s_S where FId = ? ", tableName);
        SqlParameter[] paramsExists = new SqlParameter[1];
        paramsExists[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return true;
                }
                return false;
            }
        };
        boolean exists = DB.query(DBRoute.base, sqlExists, paramsExists, action);
        String sql = null;
        SqlParameter[] params = null;
        if (exists) {
            sql = String.format("update %s_S set FTenantPath = ? where FId = ? ", tableName);
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FTenantPath", Types.CHAR, meta.getRuleElement().getTenantPath());
            params[1] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        } else {
            sql = String.format("insert into %s_S (FID, FTenantPath) values (?, ?)", tableName);
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
            params[1] = new SqlParameter(":FTenantPath", Types.CHAR, meta.getRuleElement().getTenantPath());
        }
        DB.execute(DBRoute.base, sql, params);
    }

    /**
     * Sets the rule's enabled flag from its side row: true only for the stored text '1', and also
     * true when no row exists. Returns whether a row was found; afterReadMeta ignores this result.
     */
    private boolean loadStatus(CtConvertRuleMetadata meta) {
        String sql = String.format("select FEnabled from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    String enable = rs.getString(1);
                    meta.getRuleElement().setEnabled(StringUtils.equals(enable, "1"));
                    return true;
                }
                meta.getRuleElement().setEnabled(true);
                return false;
            }
        };

        return DB.query(DBRoute.base, sql, params, action);
    }

    /**
     * Copies the stored tenant path onto the rule element. With no side row, the element's
     * existing path is left unchanged. Returns whether a row was found.
     */
    private boolean loadTenantPath(CtConvertRuleMetadata meta) {
        String sql = String.format("select FTenantPath from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    String tenantPath = rs.getString(1);
                    meta.getRuleElement().setTenantPath(tenantPath);
                    return true;
                }
                return false;
            }
        };
        return DB.query(DBRoute.base, sql, params, action);
    }

    /**
     * Fills the source and target tenant id, data center and account number from the tenant path
     * record; the account id property goes into the data center setters. Nothing changes when the
     * path is blank, the record is missing or a tenant reference is null. Each side is copied
     * independently of the other.
     */
    private void loadTenantInfo(CtConvertRuleMetadata meta) {
        String tenantPathNumber = meta.getRuleElement().getTenantPath();
        DynamicObject tenantPath = getTenantPath(tenantPathNumber);
        if (tenantPath != null) {
            DynamicObject sourceTenant = (DynamicObject) tenantPath.get(KEY_SOURCE_TENANT);
            if (sourceTenant != null) {
                meta.getRuleElement().setSourceTenant(sourceTenant.getString(KEY_TENANTID));
                meta.getRuleElement().setSourceDataCenter(sourceTenant.getString(KEY_ACCOUNTID));
                meta.getRuleElement().setSourceAccountNumber(sourceTenant.getString(KEY_ACCOUNTNUMBER));
            }
            DynamicObject targetTenant = (DynamicObject) tenantPath.get(KEY_TARGET_TENANT);
            if (targetTenant != null) {
                meta.getRuleElement().setTargetTenant(targetTenant.getString(KEY_TENANTID));
                meta.getRuleElement().setTargetDataCenter(targetTenant.getString(KEY_ACCOUNTID));
                meta.getRuleElement().setTargetAccountNumber(targetTenant.getString(KEY_ACCOUNTNUMBER));
            }
        }
    }

    /**
     * Loads the tenant path record whose number equals the given value through
     * BusinessDataServiceHelper's cached single load. A blank number returns null without a
     * lookup.
     */
    private DynamicObject getTenantPath(String tenantPathNumber) {
        if (StringUtils.isBlank(tenantPathNumber)) {
            return null;
        }
        QFilter[] filter = new QFilter[1];
        filter[0] = new QFilter(KEY_NUMBER, "=", tenantPathNumber);
        return BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH, filter);
    }

}
