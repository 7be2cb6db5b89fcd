/*
 * Keeps a write-back rule's customer status in a separate status table beside its stored metadata.
 * save first runs the default metadata save, then inserts or updates one status row per rule.
 * afterReadMeta reads that row back onto the rule element, so a loaded rule always has a
 * custStatus of "1" or "2". loadDisableExtend returns the given ids whose status is not "1". All
 * SQL runs on the meta route with bound parameters.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.service.botp.metadata.IWriteBackRuleMetaDaoPlugin;

public class CtWriteBackRuleMetaDaoPlugin implements IMetadataDaoPlugIn, IWriteBackRuleMetaDaoPlugin{

    /**
     * Caches the entity type whose alias, followed by "_S", names the status table; it is filled
     * on first use.
     */
    private static IDataEntityType designMetaType;
    
    /**
     * synchronized so that concurrent first calls fill the cache under one lock; later calls
     * return the cached value.
     */
    private static synchronized IDataEntityType getDesignMetaType() {
        if (designMetaType == null) {
            designMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
        }
        return designMetaType;
    }
    
    /**
     * Returns the ids among extObjectIds whose FCustStatus is anything other than '1'; ids with no
     * row are not returned. An empty input returns an empty set without running a query.
     */
    public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
        HashSet<String> disableIds = new HashSet<>();

        if (extObjectIds.size() == 0)
            return disableIds;

        // one bound parameter per id in the IN clause
        StringBuilder placeholders = new StringBuilder();
        // Parameters are bound in the same order as the placeholders, so the set's iteration order
        // does not matter. For three ids the clause becomes IN (?,?,?).
        SqlParameter[] params = new SqlParameter[extObjectIds.size()];
        int index = 0;
        for (String extObjectId : extObjectIds) {
            if (index > 0)
                placeholders.append(',');
            placeholders.append('?');
            params[index++] = new SqlParameter(":FId", java.sql.Types.VARCHAR, extObjectId);
        }

        String sql = String.format("SELECT FId FROM T_BOTP_WriteBackRule_S WHERE FCustStatus <> '1' and FId IN (%s) ", placeholders);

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
        List<String> list = DB.query(DBRoute.meta, sql, params, action);
        disableIds.addAll(list);
        return disableIds;
    }
    
    @Override
    public void save(AbstractMetadata[] metadatas) {
        // The default save runs first, then each status row is written; every element must be a
        // CtWriteBackRuleMetadata, or the cast throws.
        IMetadataDaoPlugIn.super.save(metadatas);
        for (AbstractMetadata metadata : metadatas) {
            saveStatus((CtWriteBackRuleMetadata)metadata);
        }
        
    }

    /**
     * Overwrites the rule element's custStatus from the status table on each read.
     */
    public void afterReadMeta(AbstractMetadata meta) {
        loadStatus((CtWriteBackRuleMetadata)meta);
    }
    
    /**
     * Checks for an existing row by id, then updates that row or inserts a new one.
     */
    private void saveStatus(CtWriteBackRuleMetadata meta) {
        String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());

        SqlParameter[] paramsExists = new SqlParameter[1];
        paramsExists[0] = new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId());

        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next())
                    return true;
                return false;
            }
        };
        boolean exists = DB.query(DBRoute.meta, sqlExists, paramsExists, action);
        String sql = null;
        SqlParameter[] params = null;
        // The update and the insert list their columns in different orders, so the parameter
        // arrays are filled in different orders to match.
        if (exists) {
            sql = String.format("update %s_S set FCustStatus = ? where FId = ? ", getDesignMetaType().getAlias());
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FCustStatus", java.sql.Types.CHAR, meta.getRuleElement().getCustStatus());
            params[1] = new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId());
        } else {
            sql = String.format("insert into %s_S (FID, FCustStatus) values (?, ?)", getDesignMetaType().getAlias());
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId());
            params[1] = new SqlParameter(":FCustStatus", java.sql.Types.CHAR, meta.getRuleElement().getCustStatus());
        }
        DB.execute(DBRoute.meta, sql, params);
    }
    
    /**
     * Maps the stored value to "1" or "2": only "2" is kept, and anything else, including null,
     * becomes "1". A missing row also sets "1". Returns whether a row was found.
     */
    private boolean loadStatus(CtWriteBackRuleMetadata meta) {
        String sql = String.format("select FCustStatus from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId());

        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    String custStatus = rs.getString(1);
                    if (!StringUtils.equals("2", custStatus))
                        custStatus = "1";
                    meta.getRuleElement().setCustStatus(custStatus);
                    return true;
                }
                meta.getRuleElement().setCustStatus("1");
                return false;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

}
