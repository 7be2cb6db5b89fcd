/*
 * Builds a fresh serializer bound to the CtConvertRuleModel domain model on each call, so calls
 * share no state, and returns the element as JSON text.
 */
package kd.bos.entity.ctbotp.runtime;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

/**
 * 跨租户转换规则元素序列化工具
 */
public class CtConvertRuleElementSerializer {

    /**
     * 把规则元素序列化为JSON，只保留与基准元素不同的属性（基准为空时保留全部）
     */
    public static String serializeToString(CtConvertRuleElement element, CtConvertRuleElement base) {
        DcJsonSerializer serializer = new DcJsonSerializer(
                new DomainModelBinder(DomainModelType.getDomainModelType("CtConvertRuleModel", false)));
        // Sets locale values such as the rule name to be written in full.
        serializer.setIsLocaleValueFull(true);
        return serializer.serializeToString(element, base);
    }
}
