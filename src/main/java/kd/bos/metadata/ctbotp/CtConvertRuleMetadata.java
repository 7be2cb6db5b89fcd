/*
 * Wraps a rule element as platform metadata. The id and name accessors read and write the element
 * itself, so the metadata and the element never disagree on them. Between runtime and design time,
 * only the source and target entity numbers are copied, in convertFromDesignMeta and
 * setDesignMeta, on top of what the superclass copies. Locale items come from the domain model
 * named by the model type.
 */
package kd.bos.metadata.ctbotp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

/**
 * 跨租户转换规则元数据：规则的ID和名称存放在规则元素中
 */
public class CtConvertRuleMetadata extends AbstractMetadata {

    private CtConvertRuleElement ruleElement;

    /**
     * Sets the model type and creates an empty element, so getId and getName can be called
     * straight away; they return null until set.
     */
    public CtConvertRuleMetadata() {
        setModelType("CtConvertRuleModel");
        ruleElement = new CtConvertRuleElement();
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return ruleElement.getId();
    }

    public void setId(String id) {
        ruleElement.setId(id);
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return ruleElement.getName();
    }

    public void setName(LocaleString name) {
        ruleElement.setName(name);
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("CtConvertRuleModel")
    public String getModelType() {
        return super.getModelType();
    }

    @ComplexPropertyAttribute
    public CtConvertRuleElement getRuleElement() {
        return ruleElement;
    }

    /**
     * This also swaps the id and name, which live in the element; passing null makes the id and
     * name getters throw NullPointerException.
     */
    public void setRuleElement(CtConvertRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    /**
     * Design-time entity type for this metadata, the one mapped to T_CTBOTP_ConvertRule.
     */
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
    }

    /**
     * 从设计时元数据取回源单、目标单实体编码
     */
    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        // The cast throws ClassCastException for any other DesignMeta subclass.
        DesignCtConvertRuleMeta designRuleMeta = (DesignCtConvertRuleMeta) designMeta;
        getRuleElement().setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
        getRuleElement().setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
    }

    /**
     * 把源单、目标单实体编码写入设计时元数据
     */
    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        DesignCtConvertRuleMeta designRuleMeta = (DesignCtConvertRuleMeta) designMeta;
        designRuleMeta.setSourceEntityNumber(getRuleElement().getSourceEntityNumber());
        designRuleMeta.setTargetEntityNumber(getRuleElement().getTargetEntityNumber());
    }

    /**
     * 按模型类型的领域模型收集多语言词条
     */
    public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
        // Looked up by the current model type, which the constructor sets to CtConvertRuleModel;
        // the builder walks this metadata and its element through that model.
        DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);

        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        builder.builderResouces(this, null);
        return builder.getLocaleItemValues();
    }
}
