/*
 * Declares loadDisableExtend, which maps a set of rule ids to another set.
 */
package kd.bos.service.botp.metadata;

import java.util.HashSet;

/**
 * 跨租户转换规则元数据插件接口：宿主通过它取停用的规则
 */
public interface ICtConvertRuleMetaDaoPlugin {
    HashSet<String> loadDisableExtend(HashSet<String> extObjectIds);
}
