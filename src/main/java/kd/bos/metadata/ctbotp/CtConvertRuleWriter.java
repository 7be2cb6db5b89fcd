/*
 * Saves, versions and deletes convert rules, and clears the whole convert-rule cache after each
 * write. The save paths stamp the business app ID, assign version IDs in updateVersion and hand
 * the metadata to MetadataWriter. Saving a standard rule can re-save the rules whose parent it is,
 * through save again. Deletes all end in the ID-based delete, which removes the rule rows, the
 * status rows and the version rows. The path-based delete first checks that no standard rule is
 * enabled and that every rule belongs to the current ISV. saveRuleVer writes a JSON snapshot to
 * the version table only for rules that have no matching version row.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.runtime.CtConvertRuleElementSerializer;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;

/**
 * 转换规则保存工具类
 *
 */
public class CtConvertRuleWriter {

    /**
     * 模块名
     */
    private static final String BOS_CTBOTP_METADATA = "bos-ctbotp-metadata";
    
    /**
     * 成功标识
     * */
    private static final String SUCCESS_STR = "success";
    /**
     * 提示消息
     * */
    private static final String MESSAGE_STR = "message";

    /**
     * 保存转换规则
     *
     * @param metaMap
     *            转换规则元数据
     * @return HashMap 保存结果
     */
    public static Map<String, Object> save(Map<String, Object> metaMap) {
        // A fresh template is enough here, since deserialization is given a null second argument
        // and the result goes straight to the metadata overload.
        CtConvertRuleTemplate template = new CtConvertRuleTemplate(); 
        CtConvertRuleMetadata ruleMetadata = template.deserializeFromMap(metaMap, null);
        return save(ruleMetadata);
    }

    /**
     * The version IDs are set before writer.save so the stored record carries them, and the cache
     * is cleared only after the write.
     */
    public static Map<String, Object> save(CtConvertRuleMetadata ruleMetadata) {
        // The business app ID always comes from the rule element's source business app, so any
        // value already on the metadata is overwritten.
        ruleMetadata.setBizappId(ruleMetadata.getRuleElement().getsBizAppId());
        MetadataWriter writer = new MetadataWriter("CtConvertRuleModel");
        // This may re-save inheriting rules before this rule itself is written.
        updateVersion(ruleMetadata);
        Map<String, Object> result = writer.save(new AbstractMetadata[] { ruleMetadata });
        // 清缓存
        clearCache();
        return result;
    }
    
    /**
     * 同步转换规则
     * @param metaDatas
     * @return
     */
    public static Map<String, Object> syncRuleSave(CtConvertRuleMetadata[] metaDatas) {
        // Unlike save, this path never calls updateVersion, so the existing version IDs are kept
        // as they are. It writes all rules in one writer call and clears the cache once.
        MetadataWriter writer = new MetadataWriter("CtConvertRuleModel");
        for (int i = 0; i < metaDatas.length; i++) {
            CtConvertRuleMetadata ruleMetadata = metaDatas[i];
            ruleMetadata.setBizappId(ruleMetadata.getRuleElement().getsBizAppId());
            // Every rule in the batch gets its own new Date at stamping time.
            ruleMetadata.setModifyDate(new Date());
        }
        Map<String, Object> result = writer.save(metaDatas);
        // 清缓存
        clearCache();
        return result;
    }

    /**
     * Extension rules (dev type "2") return before the cache is cleared, so they leave both the
     * cache and the table untouched.
     */
    public static void saveDefaultStatus(CtConvertRuleMetadata meta) {

        // 扩展规则，不记录默认状态
        if(StringUtils.isNotBlank(meta.getDevType())&& meta.getDevType().equals("2")){
            return;
        }

        // 清缓存
        clearCache();

        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("Update T_CTBOTP_ConvertRule_S Set FIsDefault = ? ");
        sBuilder.append("WHERE FId = ? ");

        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FIsDefault", java.sql.Types.CHAR, meta.getRuleElement().isDefault() ? "1" : "0");
        params[1] = new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId());
        
        // The update runs under a TX.required handle, which the try-with-resources block closes.
        try (TXHandle h = TX.required()) {
            DB.execute(DBRoute.base, sBuilder.toString(), params);
        }
    }
    
    /**
     * 为删除的转换规则生成差异XML
     * @param ruleIds
     * @param rulesMap
     */
    private static void writeDeleteMetaDataLog(String[] ruleIds,
            Map<String, CtConvertRuleMetadata> rulesMap) {
        // Handles each deleted ID on its own. An ID with no loaded metadata is passed over after
        // its global ID is drawn.
        MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
        // 每一个单独处理
        for(String ruleId : ruleIds){
            long no = DB.genGlobalLongId();

            if (null != rulesMap.get(ruleId)) {
                // The metadata number joins the source and target entity numbers with a dash, for
                // example "SRC" and "TGT" give "SRC-TGT".
                String metaNumber = rulesMap.get(ruleId).getRuleElement().getSourceEntityNumber() + "-"
                        + rulesMap.get(ruleId).getRuleElement().getTargetEntityNumber();
                CtConvertRuleTemplate template = new CtConvertRuleTemplate();
                // The diff is built against a null second argument, because the rule no longer
                // exists after the delete.
                String xml = template.buildDiffXml(rulesMap.get(ruleId), null, false);
            }
        }
    }

    /**
     * 删除转换规则 从数据库删除对应的记录并清缓存，不对转换规则做依赖性校验 (这对应着设计器中的“删除”) 
     * @param ruleIds
     * @return HashMap 删除结果
     */
    public static Map<String, Object> delete(String[] ruleIds) {

        // The rules are read before any row is removed, because the later log step needs their
        // source and target numbers.
        CtConvertRuleReader reader = new CtConvertRuleReader();
        // 读取要删除的转换规则信息，非标准的
        List<CtConvertRuleMetadata> rules = reader.batchLoadMeta(ruleIds, false);
        // Collectors.toMap throws IllegalStateException on duplicate keys, so ruleIds must not
        // repeat an ID that was loaded.
        Map<String, CtConvertRuleMetadata> rulesMap = rules.stream()
                .collect(Collectors.toMap(CtConvertRuleMetadata::getId, item -> item));
        IDataEntityType dType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
        // The entity delete comes first. The status and version rows go next, and the cache is
        // cleared before the result is built.
        BusinessDataWriter.delete(dType, ruleIds);

        // 删除转换规则状态表
        deleteRuleStatus(ruleIds);

        // 删除转换规则版本表
        deleteRuleVersions(ruleIds);

        // 清缓存
        clearCache();

        Map<String, Object> result = new HashMap<>();
        result.put(SUCCESS_STR, true);
        result.put(MESSAGE_STR, ResManager.loadKDString("删除成功。", "CtConvertRuleWriter_0", BOS_CTBOTP_METADATA, new Object[] {}));
        // 为每个规则生成删除日志内容
        writeDeleteMetaDataLog(ruleIds, rulesMap);
        return result;
    }

    /**
     * 删除规则状态表
     * @param ruleIds
     * @return void
     */
    private static void deleteRuleStatus(String[] ruleIds) {

        // An empty array returns early, because "IN ()" would not be valid SQL.
        if (ruleIds.length == 0) {
            return;
        }

        String sql = "DELETE FROM T_CTBOTP_ConvertRule_S WHERE FID IN (%s)";

        List<String> list = new ArrayList<>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.length];
        for (int i = 0; i < ruleIds.length; i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId" + String.valueOf(i), java.sql.Types.VARCHAR, ruleIds[i]);
        }
        // The placeholders are built one per ID, so three IDs give "FID IN (?,?,?)". The numbered
        // parameter names sit in the same order as the question marks.
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.base, sql, params);
    }

    /**
     * 删除版本
     * @param ruleIds
     * @return void
     */
    private static void deleteRuleVersions(String[] ruleIds) {

        // This uses the same empty guard and placeholder building as deleteRuleStatus, but matches
        // on FRuleId, since version rows key on the rule rather than their own ID.
        if (ruleIds.length == 0) {
            return;
        }

        String sql = "DELETE FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId IN (%s)";

        List<String> list = new ArrayList<>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.length];
        for (int i = 0; i < ruleIds.length; i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId" + String.valueOf(i), java.sql.Types.VARCHAR, ruleIds[i]);
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.base, sql, params);
    }

    
    /**
     * 删除路线 业务服务删除路线时调用(这对应着服务中心中的删除路线) 
     * (（1）有启用的规则不能删除；（2）一旦删除不可恢复；（3）含非本开发商开发的规则不可删除) 
     * @param path
     * @param existSourceEntity
     * @param existTargetEntity
     * @return HashMap 删除结果
     */
    public static Map<String, Object> delete(CtConvertPath path, boolean existSourceEntity, boolean existTargetEntity) {

        CtConvertRuleReader reader = new CtConvertRuleReader();
        // 读取要删除的转换规则信息
        List<CtConvertRuleMetadata> rules = reader.loadMetas(path.getSourceTenant(), path.getSourceAccountId(),
                path.getSourceEntityNumber(), path.getTargetTenant(), path.getTargetAccountId(),
                path.getTargetEntityNumber());

        List<String> ruleIds = new ArrayList<>(16);

        String currentIsv = ISVService.getISVInfo().getId();

        // Only this fixed ISV code may delete rules that belong to other ISVs.
        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");

        Map<String, Object> result = null;
        // The first rule that fails a check returns at once, so nothing is deleted unless every
        // rule passes.
        for (CtConvertRuleMetadata ruleMetadata : rules) {

            boolean isExtRule = StringUtils.equals("2",
                    ruleMetadata.getDevType());

            // An enabled standard rule blocks the delete only while both the source and target
            // entities still exist. With either entity missing, enabled rules are deleted as well.
            if (!isExtRule && ruleMetadata.getRuleElement().isEnabled() && existSourceEntity && existTargetEntity) {
                result = new HashMap<>();
                result.put(SUCCESS_STR, false);
                result.put(MESSAGE_STR,
                        ResManager.loadKDString("删除失败：有启用的转换规则，不允许删除路线。请先停用规则后再删除。", "CtConvertRuleWriter_2",
                                BOS_CTBOTP_METADATA, new Object[] {}));
                return result;
            }

            // 该处决策时，独立ISV根据ISV编码判断
            if (!StringUtils.equalsIgnoreCase(currentIsv, ruleMetadata.getIsv()) && !isKingdee
                    && !StringUtils.isBlank(ruleMetadata.getIsv())) {
                result = new HashMap<>();
                result.put(SUCCESS_STR, false);
                result.put(MESSAGE_STR, ResManager.loadKDString("删除失败：路线中包含有非本开发商开发的规则，不允许删除路线。", "CtConvertRuleWriter_3", BOS_CTBOTP_METADATA, new Object[] {}));
                return result;
            }

            // 扩展规则不加入删除列表
            if (!isExtRule) {
                ruleIds.add(ruleMetadata.getId());
            }
        }

        // If the path holds only extension rules, or no rules at all, the list stays empty and the
        // failure result is returned.
        if (!ruleIds.isEmpty()) {
            return delete(ruleIds.toArray(new String[ruleIds.size()]));
        } else {
            result = new HashMap<>();
            result.put(SUCCESS_STR, false);
            result.put(MESSAGE_STR, ResManager.loadKDString("删除失败：源单与目标单之间，没有转换规则。", "CtConvertRuleWriter_1", BOS_CTBOTP_METADATA, new Object[] {}));
        }
        return result;
    }

    /**
     * The cache is cleared as a whole, so the given IDs do not narrow what is dropped.
     */
    public static void clearCache(String[] ruleIds) {
        // 清缓存
        clearCache();
    }
    
    /**
     * 取源栏位所属实体的业务应用ID(及所属子系统ID) 如果没有设置（由于源字段不存在或其他原因）
     * @param ruleMetadata
     * void
     */
    private static void setBizappId(CtConvertRuleMetadata ruleMetadata) {
        // The lookup runs only while the business app ID is blank. A value that is already set is
        // kept.
        if (StringUtils.isBlank(ruleMetadata.getBizappId())) {

            // 线路没有，再从实体元数据头部表查询一次
            String sql = "SELECT FNumber, FSubsysId, FBizAppId FROM t_meta_entitydesign WHERE FNumber = ?";
            SqlParameter[] params = new SqlParameter[1];
            params[0] = new SqlParameter(":FNumber", java.sql.Types.VARCHAR,
                    ruleMetadata.getRuleElement().getSourceEntityNumber());

            ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
                @Override
                public Object handle(ResultSet rs) throws Exception {
                    // Only the first matching row is used. If no row matches, the metadata stays
                    // unchanged. JDBC getInt gives 0 for a SQL NULL subsystem ID.
                    if (rs.next()) {
                        int subSysId = rs.getInt("FSubsysId");
                        String bizAppId = rs.getString("FBizAppId");
                        ruleMetadata.setSubSysId(subSysId);
                        ruleMetadata.setBizappId(bizAppId);
                        // 查到一个即可
                    }
                    return null;
                }
            };
            DB.query(DBRoute.base, sql, params, action);
        }
    }

    /**
     * 更新版本号
     * @param ruleMetadata
     * void
     */
    private static void updateVersion(CtConvertRuleMetadata ruleMetadata) {
        // A new global ID is drawn in both branches. It becomes the extension version for an
        // extension rule, and the current version for a standard rule.
        long version = DB.genGlobalLongId();
        // 扩展规则需要维护标准规则和扩展规则的版本ID
        if (ruleMetadata.getDevType().equals("2")) {

            // 取父规则的版本ID
            CtConvertRuleReader reader = new CtConvertRuleReader();
            // An extension rule takes over its parent's current version ID, so it follows the
            // standard rule it extends.
            CtConvertRuleMetadata parent = reader.loadMeta(ruleMetadata.getParentId(), false);

            ruleMetadata.getRuleElement().setCurrentVerId(parent.getRuleElement().getCurrentVerId());
            ruleMetadata.getRuleElement().setExtVerId(version);
        } else {
            ruleMetadata.getRuleElement().setCurrentVerId(version);
            // 为标准规则，需要对继承规则的版本ID进行更新
            updateInheritRuleVer(ruleMetadata.getId());
        }
    }

    /**
     * 更新继承规则版本ID
     * @param parentRuleId
     * void
     */
    public static void updateInheritRuleVer(String parentRuleId) {

        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT FID ");
        sBuilder.append("FROM T_CTBOTP_ConvertRule ");
        // The query selects the children of the given rule whose FType is not "2".
        sBuilder.append("WHERE FParentId = ? and FType <> ? ");

        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FParentId", java.sql.Types.VARCHAR, parentRuleId);
        params[1] = new SqlParameter(":FType", java.sql.Types.CHAR, "2");

        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FID");
                    ids.add(id);
                }
                return ids;
            }
        };
        List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);

        // An empty result ends the cascade here, so re-saving stops at rules that have no
        // children.
        if (ruleIds.isEmpty())
            return;

        CtConvertRuleReader reader = new CtConvertRuleReader();

        // 重新保存下，触发版本更新
        for (String ruleId : ruleIds) {
            CtConvertRuleMetadata ruleMeta = reader.loadMeta(ruleId, false);
            // Each child goes through save again, so it gets a fresh version from updateVersion
            // and may in turn re-save its own children.
            save(ruleMeta);
        }
    }
    
    /**
     * 保存规则版本
     * @param ruleIds
     * void
     */
    public static void saveRuleVer(String[] ruleIds){
        
        // 使用标准的
        CtConvertRuleReader reader = new CtConvertRuleReader();
        // Passing true loads the standard form of each rule, and the snapshot is taken from that
        // form.
        List<CtConvertRuleMetadata> ruleMetadataList = reader.batchLoadMeta(ruleIds, true);

        Set<Long> oriVersionSet = new HashSet<>(18);
        Set<Long> extVersionSet = new HashSet<>(18);
        Map<String, Long> map = new HashMap<>(16);
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadataList) {
            // 重新赋默认值，防止未查询到出现空指针
            map.put(ruleMetadata.getId(),0L);
            
            CtConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
            oriVersionSet.add(ruleElement.getCurrentVerId());
            extVersionSet.add(ruleElement.getExtVerId());
        }
        // 版本表存在标准转换规则，但不存在对应的规则版本数据
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append("SELECT Fid,FRuleId ");
        sBuilder.append("FROM T_CTBOTP_ConvertRuleVer ");
        sBuilder.append("WHERE ");
        sBuilder.appendIn("FRuleId", ruleIds);
        sBuilder.append(" and ");
        // The query matches a row when its rule ID, original version and extension version each
        // appear in the collected sets.
        sBuilder.appendIn("FOriVersion", oriVersionSet.toArray(new Long[0]));
        sBuilder.append(" and ");
        sBuilder.appendIn("FExtVersion", extVersionSet.toArray(new Long[0]));

        ResultSetHandler<Map<String, Long>> action = new ResultSetHandler<Map<String, Long>>() {
            @Override
            public Map<String, Long> handle(ResultSet rs) throws Exception {
                Long id = 0L;

                while (rs.next()) {
                    id = rs.getLong("Fid");
                    // A matching row replaces the 0 with its Fid. For example, rules A and B with
                    // a row 77 for A give {A:77, B:0}, so only B gets a new version row.
                    map.put(rs.getString("FRuleId"),id);
                }
                return map;
            }
        };
        // The handler fills the shared map and returns it, so resultMap is the same map that was
        // pre-filled above.
        Map<String, Long> resultMap =DB.query(DBRoute.base, sBuilder, action);
        
        List<CtConvertRuleVer> verList = new ArrayList<>(16);
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadataList) {

            if (resultMap.get(ruleMetadata.getId()) == 0) {

                CtConvertRuleVer ver = new CtConvertRuleVer();
                // Each new version row gets its own global ID and records both version IDs of the
                // rule as loaded.
                ver.setFid(DB.genGlobalLongId());
                ver.setRuleId(ruleMetadata.getId());
                ver.setOriVersion(ruleMetadata.getRuleElement().getCurrentVerId());
                ver.setExtVersion(ruleMetadata.getRuleElement().getExtVerId());
                ver.setCreateDate(new Date());
                ver.setModifyDate(new Date());
                ver.setModifier(RequestContext.get().getCurrUserId());

                // The rule element is stored as JSON in the version row, serialized with a null
                // second argument.
                String json = CtConvertRuleElementSerializer.serializeToString(ruleMetadata.getRuleElement(), null);
                ver.setData(json);
                verList.add(ver);

            }
        }
        IDataEntityType dType = OrmUtils.getDataEntityType(CtConvertRuleVer.class);
        // All new rows are written in one call. If every rule already has a version row, the array
        // passed here is empty.
        BusinessDataWriter.save(dType, verList.toArray());
    }
    
    /**
     * 清缓存
     * void
     */
    private static void clearCache() {
        // 清缓存
    	CtConvertRuleCache.clearAllConvertRuleCache();
    }

}
