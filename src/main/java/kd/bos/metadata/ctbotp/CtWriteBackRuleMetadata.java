/*
 * Holds one write-back rule as metadata; the id and name live inside the CtWriteBackRuleElement,
 * not in fields of their own. convertFromDesignMeta and setDesignMeta copy dates, modifier, source
 * and target entity numbers and system status between this object and DesignWriteBackRuleMeta.
 * setDesignMetaL writes the name for each language. getLocaleItems collects the language values
 * through the domain model of the model type.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

public class CtWriteBackRuleMetadata extends AbstractMetadata {

	private static final long serialVersionUID = -1437128553480882745L;
	/**
	 * setRuleElement replaces this element as a whole, which also changes what getId and getName
	 * return.
	 */
	private CtWriteBackRuleElement ruleElement;
	private Date createDate = new Date();
	/**
	 * beginInit sets this flag and endInit clears it; isInitialized returns it, so it is true only
	 * between those two calls.
	 */
	private boolean _isInitialize;
	
	public CtWriteBackRuleMetadata() {
		// getLocaleItems looks up the domain model by this model type.
		setModelType("WriteBackRuleModel");
		ruleElement = new CtWriteBackRuleElement();
	}

	/**
	 * The primary key is the element's id, so setId changes the element as well.
	 */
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
	@DefaultValueAttribute("WriteBackRuleModel")
	public String getModelType() {
		return super.getModelType();
	}

	@ComplexPropertyAttribute
	public CtWriteBackRuleElement getRuleElement() {
		return ruleElement;
	}

	public void setRuleElement(CtWriteBackRuleElement ruleElement) {
		this.ruleElement = ruleElement;
	}
	
	@SimplePropertyAttribute
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void beginInit() {
		_isInitialize = true;
	}
	
	public void endInit() {
		_isInitialize = false;
	}
	
	public boolean isInitialized() {
		return _isInitialize;
	}

	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
	}

	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class);
	}

	/**
	 * Only these fields are copied back. custStatus is not read here; the DAO plugin's loadStatus
	 * sets it from the status table. A null modifier id becomes "0".
	 */
	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		super.convertFromDesignMeta(designMeta);
		CtWriteBackRuleElement rule = getRuleElement();
		// The argument must be a DesignWriteBackRuleMeta; any other DesignMeta throws
		// ClassCastException.
		DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta)designMeta;
		setCreateDate(designRuleMeta.getCreateDate());
		setModifierId(designRuleMeta.getModifierId() == null ? "0" : String.valueOf(designRuleMeta.getModifierId()));
		setModifyDate(designRuleMeta.getModifyDate());
		rule.setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
		rule.setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
		rule.setSysStatus(designRuleMeta.getSysStatus());
	}
	
	/**
	 * Fills the design meta in the opposite direction of convertFromDesignMeta, and also copies
	 * custStatus.
	 */
	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		CtWriteBackRuleElement rule = getRuleElement();
		DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta)designMeta;
		designRuleMeta.setCreateDate(getCreateDate());
		// A blank modifier id is stored as 0; a non-numeric one makes Long.valueOf throw
		// NumberFormatException.
		designRuleMeta.setModifierId(StringUtils.isBlank(getModifierId()) ? 0L : Long.valueOf(getModifierId()));
		designRuleMeta.setModifyDate(getModifyDate());
		designRuleMeta.setSourceEntityNumber(rule.getSourceEntityNumber());
		designRuleMeta.setTargetEntityNumber(rule.getTargetEntityNumber());
		designRuleMeta.setSysStatus(rule.getSysStatus());
		designRuleMeta.setCustStatus(rule.getCustStatus());
	}
	
	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		// Each language row gets the name's value for its own locale id.
		designMetaL.setName(getName().getItem(localeId));
    }

	
	/**
	 * Builds the language items by passing this object through a LangItemBuilder bound to the
	 * model type's domain model; buildRuleNode turns the result into plain maps.
	 */
	public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
		DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);

		LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
		builder.builderResouces(this, null);
		return builder.getLocaleItemValues();
	}
	
}
