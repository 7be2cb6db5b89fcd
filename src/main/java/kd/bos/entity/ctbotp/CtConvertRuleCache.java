/*
 * Drops every entry in the distributed CtConvertRule cache region at once, whatever its key,
 * rather than evicting single rules.
 */
package kd.bos.entity.ctbotp;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;

/**
 * 跨租户转换规则缓存
 */
public class CtConvertRuleCache {

    /**
     * 清空 CtConvertRule 缓存区
     */
    public static void clearAllConvertRuleCache() {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true)).clear();
    }
}
