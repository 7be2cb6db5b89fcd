/*
 * Tests CtConvertRuleTemplate on four things: a blank rule's defaults, round trips through a map,
 * through diff XML and through JSON, and a diff XML taken against a parent rule. describe flattens
 * the fields under test into one pipe-joined string, so a single assertEquals compares whole
 * rules. filledRule builds a rule whose fields differ from the blank defaults. CtRuleTreeNodeTest
 * reuses both helpers.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.ctbotp.CtConvertRuleElement;

class CtConvertRuleTemplateTest {

	private final CtConvertRuleTemplate template = new CtConvertRuleTemplate();

	@Test
	void createBlankRuleGivesNewIdDefaultNameAndDisabledElement() {
		CtConvertRuleMetadata first = template.CreateBlankRule();
		CtConvertRuleMetadata second = template.CreateBlankRule();

		assertNotEquals(first.getId(), second.getId());
		// toString gives the current language's text. With kd.lang unset, the stub RequestContext
		// answers zh_CN, so this reads the default Chinese name.
		assertEquals("转换规则", first.getName().toString());
		assertEquals("0", first.getDevType());
		assertFalse(first.getRuleElement().isEnabled());
	}

	/** The rule's id, names, element fields, dev type and parent, to compare two rules by. */
	static String describe(CtConvertRuleMetadata meta) {
		CtConvertRuleElement e = meta.getRuleElement();
		// String.valueOf gives only the current-language name, so the en_US text is joined as
		// well. Null fields join as the text null instead of throwing.
		return String.join("|", meta.getId(), String.valueOf(meta.getName()), meta.getName().getItem("en_US"), e.getId(),
				String.valueOf(e.isEnabled()), e.getTenantPath(), e.getSourceEntityNumber(), e.getTargetEntityNumber(),
				String.valueOf(e.getCurrentVerId()), meta.getDevType(), meta.getParentId());
	}

	static CtConvertRuleMetadata filledRule(CtConvertRuleTemplate template) {
		CtConvertRuleMetadata rule = template.CreateBlankRule();
		// Each value differs from a blank rule's (a blank rule is disabled, as the first test
		// checks), so a round trip that drops any of them changes describe.
		rule.getName().setItem("en_US", "Rule");
		rule.getRuleElement().setSourceEntityNumber("sal_order");
		rule.getRuleElement().setTargetEntityNumber("pur_order");
		rule.getRuleElement().setTenantPath("PATH");
		rule.getRuleElement().setEnabled(true);
		rule.getRuleElement().setCurrentVerId(9L);
		return rule;
	}

	@Test
	void mapXmlAndJsonGiveBackTheSameRule() {
		CtConvertRuleMetadata rule = filledRule(template);
		rule.setDevType("1");
		rule.setParentId("parent");
		String expected = describe(rule);
		assertEquals(expected, describe(template.deserializeFromMap(template.serializeToMap(rule), null)));
		// The diff XML is taken against a null parent, so getMetadata must rebuild the whole rule
		// from it alone.
		assertEquals(expected, describe(template.getMetadata(template.buildDiffXml(rule, null, false), null)));
		assertEquals(expected, describe((CtConvertRuleMetadata) template
				.deserializeFromJSONString(template.serializeToJSONString(rule, null), null)));
	}

	@Test
	void diffAgainstParentHoldsOnlyWhatDiffers() {
		CtConvertRuleMetadata parent = filledRule(template);
		String parentBefore = describe(parent);
		// The map round trip gives a copy of the parent. Only the id, devType, parent id and
		// target entity are changed below.
		CtConvertRuleMetadata child = template.deserializeFromMap(template.serializeToMap(parent), null);
		child.setId("child");
		child.setDevType("1");
		child.setParentId(parent.getId());
		child.getRuleElement().setTargetEntityNumber("inv_order");

		String diff = template.buildDiffXml(child, parent, false);
		assertTrue(diff.contains("inv_order"));
		// Fields equal to the parent's, here the source entity and the tenant path, are expected
		// to stay out of the diff.
		assertFalse(diff.contains("sal_order") || diff.contains("PATH"));
		assertEquals(describe(child), describe(template.getMetadata(diff, parent)));
		// getMetadata merges the diff over the parent without changing the parent itself.
		assertEquals(parentBefore, describe(parent));

		// The same diff must read back alike with this property set. The finally block clears the
		// property so later tests never see it, even after a failed assert.
		System.setProperty("BOTP_METADATA_DESERIALIZE_IGNORE_PK", "true");
		try {
			assertEquals(describe(child), describe(template.getMetadata(diff, parent)));
		} finally {
			System.clearProperty("BOTP_METADATA_DESERIALIZE_IGNORE_PK");
		}
	}
}
