/*
 * Builds a three-level chain (standard, inheriting, extension) and an orphan whose parent id
 * matches no rule. It hands them to BuildRuleTree child-first, so the tree cannot rely on parents
 * coming first. It then checks the nesting, node flags, labels and the rebuilding of a rule from
 * its ancestors. buildTree runs before each test with kd.isv set to mine, and clearIsv removes
 * that property after each test.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;

/** The rule tree built from rules with parents, and the rules rebuilt from its nodes. */
class CtRuleTreeNodeTest {

	private final CtConvertRuleTemplate template = new CtConvertRuleTemplate();
	private CtConvertRuleMetadata standard;
	private CtConvertRuleMetadata inheriting;
	private CtConvertRuleMetadata extension;
	private CtConvertRuleMetadata orphan;
	private CtRuleTreeNode root;

	@BeforeEach
	void buildTree() {
		// This value matches standard's isv but not inheriting's, which is other; standard is
		// expected to be modifiable and inheriting not.
		System.setProperty("kd.isv", "mine");
		standard = CtConvertRuleTemplateTest.filledRule(template);
		standard.setIsv("mine");
		inheriting = child(standard, "1", "Inherited");
		inheriting.setIsv("other");
		inheriting.getRuleElement().setEnabled(false);
		extension = child(inheriting, "2", "Extended");
		orphan = template.CreateBlankRule();
		// No rule in the list has this id, so the orphan is expected to be left out of the tree.
		orphan.setParentId("missing");
		root = CtRuleTreeNode.BuildRuleTree(Arrays.asList(extension, inheriting, orphan, standard));
	}

	@AfterEach
	void clearIsv() {
		System.clearProperty("kd.isv");
	}

	private CtConvertRuleMetadata child(CtConvertRuleMetadata parent, String devType, String englishName) {
		// A map round trip copies every field of the parent, so the child differs only where it is
		// set below. For example, its target becomes inv_2 for devType 2.
		CtConvertRuleMetadata child = template.deserializeFromMap(template.serializeToMap(parent), null);
		child.setId(String.valueOf(kd.bos.db.DB.genGlobalLongId()));
		child.setParentId(parent.getId());
		child.setDevType(devType);
		child.getName().setItem("en_US", englishName);
		child.getRuleElement().setTargetEntityNumber("inv_" + devType);
		return child;
	}

	@Test
	void treeNestsChildrenUnderParentsAndLeavesOrphansOut() {
		assertEquals("0", root.getId());
		// mergeAllChildren is expected to flatten the tree in preorder below the synthetic root 0,
		// so each parent comes before its children.
		List<String> preorder = root.mergeAllChildren().stream().map(CtRuleTreeNode::getId).collect(Collectors.toList());
		assertEquals(Arrays.asList(standard.getId(), inheriting.getId(), extension.getId()), preorder);
		assertNull(root.searchRule(orphan.getId()));
		assertEquals(extension.getId(), root.searchRule(extension.getId()).getId());

		CtRuleTreeNode standardNode = root.searchRule(standard.getId());
		CtRuleTreeNode inheritingNode = root.searchRule(inheriting.getId());
		assertTrue(standardNode.isEnabled() && standardNode.isCanModify());
		assertFalse(inheritingNode.isEnabled() || inheritingNode.isCanModify());
		assertEquals("PATH", standardNode.getTenantPath());
		assertEquals(standard.getId(), inheritingNode.getParentId());
		// zh_CN holds the blank rule's default name, and en_US holds the one filledRule set.
		assertTrue(standardNode.getLocaleIds().containsAll(Arrays.asList("zh_CN", "en_US")));
		assertFalse(standardNode.getLocaleItems().isEmpty());
	}

	@Test
	void treeNodesAreLabelledAndNested() {
		TreeNode all = root.buildTreeNodes();
		assertEquals("全部规则(原始,已停用)", all.getText());
		TreeNode standardNode = all.getChildren().get(0);
		assertEquals("转换规则(原始,已启用)", standardNode.getText());
		TreeNode inheritingNode = standardNode.getChildren().get(0);
		assertEquals("转换规则(继承,已停用)", inheritingNode.getText());
		assertEquals("转换规则(扩展,已停用)", inheritingNode.getChildren().get(0).getText());

		// buildTreeNode on a single node is expected to carry no children, even though extension
		// lies below inheriting.
		TreeNode single = root.searchRule(inheriting.getId()).buildTreeNode();
		assertEquals(standard.getId(), single.getParentid());
		assertTrue(single.getChildren().isEmpty());
	}

	@Test
	void deserializeRebuildsTheRuleOverItsParents() {
		// Rebuilding extension over its ancestors yields its own en_US name. The source entity,
		// set in standard, comes through unchanged down the chain.
		CtConvertRuleMetadata rebuilt = root.searchRule(extension.getId()).deserialize(root);
		assertEquals(CtConvertRuleTemplateTest.describe(extension), CtConvertRuleTemplateTest.describe(rebuilt));
		assertEquals("Extended", rebuilt.getName().getItem("en_US"));
		assertEquals("sal_order", rebuilt.getRuleElement().getSourceEntityNumber());
		// The synthetic root has no rule of its own and rebuilds to null.
		assertNull(root.deserialize(root));
	}
}
