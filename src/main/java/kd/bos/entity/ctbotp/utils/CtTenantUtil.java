/*
 * Looks up the enabled tenant configuration row in bos_ctbotp_tenant for a pair of tenant ID and
 * account ID.
 */
package kd.bos.entity.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 跨租户租户配置工具类
 */
public class CtTenantUtil {

    private static final String KEY_BOS_CTBOTP_TENANT = "bos_ctbotp_tenant";

    /**
     * 按租户ID和账套ID取启用的租户配置，没有时返回null
     */
    public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
        // The three filters are applied together; enable is compared with the string '1', so a row
        // holding '0' is not returned.
        QFilter[] filter = new QFilter[3];
        filter[0] = new QFilter("tenantid", "=", tenantId);
        filter[1] = new QFilter("accountid", "=", accountId);
        filter[2] = new QFilter("enable", "=", "1");
        return BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANT, filter);
    }
}
