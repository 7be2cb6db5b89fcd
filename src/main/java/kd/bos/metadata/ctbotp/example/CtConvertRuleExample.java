/*
 * Start of the module outside its host platform: does the host's part (schema, two enabled tenants
 * joined by a tenant path) and then saves, loads, versions and deletes a cross-tenant conversion
 * rule, and saves and reads one write-back rule, printing each result.
 */
package kd.bos.metadata.ctbotp.example;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleReader;
import kd.bos.metadata.ctbotp.CtConvertRuleTemplate;
import kd.bos.metadata.ctbotp.CtConvertRuleWriter;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.metadata.ctbotp.CtWriteBackRuleMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataWriter;

public class CtConvertRuleExample {

    public static void main(String[] args) {
        // The host's part: the tables, two enabled tenants and the tenant path between them.
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/ctbotp.sql'", new Object[0]);
        // loadMetas and CtConvertPath take the accountid values acct-a and acct-b; loaded elements
        // report the accountnumber values A001 and B001. enable '1' makes both tenants usable.
        String tenantSql = "INSERT INTO bos_ctbotp_tenant (fid, tenantid, accountid, accountnumber, enable) VALUES (?, ?, ?, ?, ?)";
        DB.execute(DBRoute.base, tenantSql, new Object[] { 1L, "tenantA", "acct-a", "A001", "1" });
        DB.execute(DBRoute.base, tenantSql, new Object[] { 2L, "tenantB", "acct-b", "B001", "1" });
        // The path row points at the tenant rows by their fid, from 1 to 2, and its number
        // PATH-A-B is what the rule names as its tenant path.
        DB.execute(DBRoute.base, "INSERT INTO bos_ctbotp_tenantpath (fid, number, sourcetenant, targettenant) VALUES (?, ?, ?, ?)",
                new Object[] { 10L, "PATH-A-B", 1L, 2L });

        // The rule gets only entity numbers, a tenant path and the enabled flag; its tenant and
        // account fields are printed after loading, filled through the path.
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        CtConvertRuleElement element = rule.getRuleElement();
        element.setSourceEntityNumber("sal_order");
        element.setTargetEntityNumber("pur_order");
        element.setTenantPath("PATH-A-B");
        element.setEnabled(true);
        System.out.println("save: " + CtConvertRuleWriter.save(rule));

        CtConvertRuleReader reader = new CtConvertRuleReader();
        // Arguments are the source tenant, source account ID and source entity, then the same
        // three for the target; tenantA/acct-a to tenantB/acct-b matches PATH-A-B.
        List<CtConvertRuleMetadata> rules = reader.loadMetas("tenantA", "acct-a", "sal_order", "tenantB", "acct-b", "pur_order");
        for (CtConvertRuleMetadata loaded : rules) {
            CtConvertRuleElement e = loaded.getRuleElement();
            System.out.println("loaded: " + loaded.getId() + " " + loaded.getName() + " " + e.getSourceTenant() + "/"
                    + e.getSourceAccountNumber() + " -> " + e.getTargetTenant() + "/" + e.getTargetAccountNumber()
                    + " enabled=" + e.isEnabled() + " version=" + e.getCurrentVerId());
        }
        // Builds a tree from the loaded rules and prints it depth first.
        CtRuleTreeNode root = CtRuleTreeNode.BuildRuleTree(rules);
        printTree(root.buildTreeNodes(), "");
        // As the test shows, buildXml returns an empty string for an unknown id.
        System.out.println("xml: " + reader.buildXml(rule.getId(), false, false));

        // Records a version snapshot of the rule; the count then reads 1, and the test shows a
        // second call adds no row.
        CtConvertRuleWriter.saveRuleVer(new String[] { rule.getId() });
        // The lambda yields 0 when the query returns no row.
        Long versions = DB.query(DBRoute.base, "SELECT COUNT(*) FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId = ?",
                new Object[] { rule.getId() }, rs -> rs.next() ? rs.getLong(1) : 0L);
        System.out.println("version rows: " + versions);

        // Repeats the route that loadMetas used, with account IDs rather than account numbers.
        CtConvertPath path = new CtConvertPath();
        path.setSourceTenant("tenantA");
        path.setSourceAccountId("acct-a");
        path.setSourceEntityNumber("sal_order");
        path.setTargetTenant("tenantB");
        path.setTargetAccountId("acct-b");
        path.setTargetEntityNumber("pur_order");
        // With both flags true, the writer reports success false while the path still has an
        // enabled rule. With the last flag false, the same call succeeds and removes the standard
        // rule, as the test confirms.
        System.out.println("delete path with an enabled rule: " + CtConvertRuleWriter.delete(path, true, true));
        System.out.println("delete path, target entity gone: " + CtConvertRuleWriter.delete(path, true, false));
        // Prints what loadMeta returns for the deleted id.
        System.out.println("after delete: " + reader.loadMeta(rule.getId(), false));

        // This rule does not come from a template, so its id comes from DB.genGlobalLongId and its
        // dev type is set by hand.
        CtWriteBackRuleMetadata writeBack = new CtWriteBackRuleMetadata();
        writeBack.setId(String.valueOf(DB.genGlobalLongId()));
        writeBack.setName(new LocaleString("反写订单数量"));
        writeBack.setDevType("0");
        writeBack.getRuleElement().setSourceEntityNumber("pur_order");
        writeBack.getRuleElement().setTargetEntityNumber("sal_order");
        writeBack.getRuleElement().setSysStatus("1");
        writeBack.getRuleElement().setCustStatus("2");
        // Saved through the generic writer for WriteBackRuleModel, not through
        // CtConvertRuleWriter.
        Map<String, Object> saved = new MetadataWriter("WriteBackRuleModel").save(new AbstractMetadata[] { writeBack });
        System.out.println("write-back save: " + saved);
        // Read back with the generic reader and the design type of ordinary write-back rules, then
        // cast; the printed fields show what the round trip kept.
        CtWriteBackRuleMetadata read = (CtWriteBackRuleMetadata) new MetadataReader().readMeta(writeBack.getId(),
                OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), false, false);
        System.out.println("write-back read: " + read.getName() + " " + read.getRuleElement().getSourceEntityNumber() + " -> "
                + read.getRuleElement().getTargetEntityNumber() + " custStatus=" + read.getRuleElement().getCustStatus());

        try {
            // tenantC has no row in bos_ctbotp_tenant; if the reader refuses it with a
            // KDBizException, the catch prints the message.
            reader.loadMetas("tenantC", "acct-c", "sal_order", "tenantB", "acct-b", "pur_order");
        } catch (KDBizException e) {
            System.out.println("unconfigured tenant: " + e.getMessage());
        }
    }

    /**
     * Prints a node and then its children, indenting two more spaces per level; a null child list
     * ends the branch.
     */
    private static void printTree(TreeNode node, String indent) {
        System.out.println(indent + node.getText() + " [" + node.getId() + "]");
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                printTree(child, indent + "  ");
            }
        }
    }
}
