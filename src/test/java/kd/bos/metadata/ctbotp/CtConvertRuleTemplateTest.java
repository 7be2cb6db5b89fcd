package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CtConvertRuleTemplateTest {

	@Test
	void createBlankRuleGivesNewIdDefaultNameAndDisabledElement() {
		CtConvertRuleTemplate template = new CtConvertRuleTemplate();
		CtConvertRuleMetadata first = template.CreateBlankRule();
		CtConvertRuleMetadata second = template.CreateBlankRule();

		assertNotEquals(first.getId(), second.getId());
		assertEquals("转换规则", first.getName().toString());
		assertEquals("0", first.getDevType());
		assertFalse(first.getRuleElement().isEnabled());
	}
}
