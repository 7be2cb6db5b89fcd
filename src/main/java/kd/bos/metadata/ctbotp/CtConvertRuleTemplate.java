/*
 * Creates blank conversion rule metadata and converts rule metadata to and from maps, diff XML and
 * JSON, each conversion optionally relative to a base metadata object. All conversions use one
 * MetadataSerializer bound to the CtConvertRuleModel domain model. When a system parameter is set,
 * XML reading switches to a serializer that ignores collection primary key values.
 */
package kd.bos.metadata.ctbotp;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.svc.util.SystemParamUtil;

public class CtConvertRuleTemplate {
	/**
	 * Created once per template and shared by every conversion; the JSON methods reuse its binder.
	 */
	private MetadataSerializer metaSerializer = null;

	public CtConvertRuleTemplate() {
		metaSerializer = new MetadataSerializer("CtConvertRuleModel");
	}

	/**
	 * Gives the rule a new global long id, a localized default name, dev type "0", sub-system 0
	 * and an empty bizapp id. The rule element starts disabled and must be enabled explicitly.
	 */
	public CtConvertRuleMetadata CreateBlankRule() {
		CtConvertRuleMetadata ruleMetadata = new CtConvertRuleMetadata();

		ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));

		LocaleString name = new LocaleString(ResManager.loadKDString("转换规则", "CtConvertRuleTemplate_0", "bos-ctbotp-metadata",
				new Object[0]));
		ruleMetadata.setName(name);
		ruleMetadata.setDevType("0");
		ruleMetadata.setSubSysId(0);
		ruleMetadata.setBizappId("");
		ruleMetadata.getRuleElement().setEnabled(false);
		
		return ruleMetadata;
	}

	public Map<String, Object> serializeToMap(CtConvertRuleMetadata meta) {
		return this.metaSerializer.serializeToMap(meta);
	}

	public CtConvertRuleMetadata deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
		return (CtConvertRuleMetadata) this.metaSerializer.deserializeFromMap(metaMap, baseObject);
	}

	public String buildDiffXml(CtConvertRuleMetadata metadata, CtConvertRuleMetadata baseMetadata,
			boolean onlyLocaleValue) {
		return this.metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
	}

	public CtConvertRuleMetadata getMetadata(String diffXml, CtConvertRuleMetadata baseMetadata) {
		  // The parameter is read on every call. When it is true, a fresh XML serializer ignores
		  // collection primary keys and does not expect full locale values; otherwise the shared
		  // serializer parses the diff against the base.
		  boolean ignorePk = SystemParamUtil.getMcParam("BOTP_METADATA_DESERIALIZE_IGNORE_PK");
	        if(ignorePk){
	            DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType("CtConvertRuleModel",false));
	           DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);
	            xmlSerializer.setIsLocaleValueFull(false);
	            xmlSerializer.setColloctionIgnorePKValue(true);
	            return (CtConvertRuleMetadata) xmlSerializer.deserializeFromString(diffXml,baseMetadata);
	        }        
        return (CtConvertRuleMetadata) this.metaSerializer.deserializeFromXml(diffXml, baseMetadata);
	}
	
	public String serializeToJSONString(CtConvertRuleMetadata metadata, CtConvertRuleMetadata baseMetadata) {	
		// Builds a new serializer on each call with the shared binder and turns on full locale
		// values when writing; the reading counterpart below leaves that setting untouched.
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		jsonSerializer.setIsLocaleValueFull(true);
		return jsonSerializer.serializeToString(metadata, baseMetadata);
	}
	
	public Object deserializeFromJSONString(String json, CtConvertRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		return jsonSerializer.deserializeFromString(json, baseMetadata);
	}
}
