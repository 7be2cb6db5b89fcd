/*
 * Runs the conversion-rule persistence code against H2 end to end. The schema script, two enabled
 * tenants and one tenant path are set up once. Each test then saves rules through MetadataWriter
 * or CtConvertRuleWriter and checks three things: the rows in T_CTBOTP_ConvertRule, its _S status
 * table and T_CTBOTP_ConvertRuleVer; the shared CtConvertRule cache; and what CtConvertRuleReader
 * loads back. Names carry the RUN suffix and each test uses its own entity prefix, so tests do not
 * see each other's rules. Two tests set system properties and clear them in finally blocks.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataWriter;

/** Convert-rule persistence through the DAO plug-in, the reader and the writer on H2. */
class CtConvertRulePersistenceTest {

	/**
	 * A fresh global id per run keeps tenant and path names apart from rows left by earlier runs
	 * in the same database.
	 */
	private static final String RUN = String.valueOf(DB.genGlobalLongId());
	private static final String SOURCE = "src" + RUN;
	private static final String TARGET = "tgt" + RUN;
	private static final String PATH = "path" + RUN;
	/**
	 * Uses the same region and HA policy as CtConvertRuleCache, so the tests can seed stale
	 * entries and check that the writer evicts them.
	 */
	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true));

	/**
	 * Runs once for the class; both tenants are enabled, and the path row links them by fid.
	 */
	@BeforeAll
	static void createSchemaAndTenants() {
		DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/ctbotp.sql'", new Object[0]);
		long source = tenant(SOURCE, "1");
		long target = tenant(TARGET, "1");
		DB.execute(DBRoute.base, "INSERT INTO bos_ctbotp_tenantpath (fid, number, sourcetenant, targettenant) VALUES (?, ?, ?, ?)",
				new Object[] { DB.genGlobalLongId(), PATH, source, target });
	}

	/**
	 * Gives each tenant the account ID acct-<id> and the account number no-<id>; the returned fid
	 * is what tenant path rows refer to.
	 */
	static long tenant(String tenantId, String enable) {
		long fid = DB.genGlobalLongId();
		DB.execute(DBRoute.base, "INSERT INTO bos_ctbotp_tenant (fid, tenantid, accountid, accountnumber, enable) VALUES (?, ?, ?, ?, ?)",
				new Object[] { fid, tenantId, "acct-" + tenantId, "no-" + tenantId, enable });
		return fid;
	}

	/** A rule on the test's tenant path between two entities unique to the caller. */
	static CtConvertRuleMetadata rule(String entities, boolean enabled, String devType, String parentId) {
		// parentId doubles as the master id. The tests pass devType '0' with no parent for
		// standard rules, and '1' or '2' with the standard rule's id.
		CtConvertRuleMetadata meta = new CtConvertRuleTemplate().CreateBlankRule();
		CtConvertRuleElement element = meta.getRuleElement();
		element.setSourceEntityNumber(entities + "_s");
		element.setTargetEntityNumber(entities + "_t");
		element.setTenantPath(PATH);
		element.setEnabled(enabled);
		meta.setDevType(devType);
		meta.setParentId(parentId);
		meta.setMasterId(parentId);
		return meta;
	}

	/**
	 * Returns the first column of the first row as a string, or null when there is no row, so
	 * counts are compared with strings such as '1'.
	 */
	static String one(String sql, Object... params) {
		return DB.query(DBRoute.base, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}

	static List<String> ids(List<CtConvertRuleMetadata> metas) {
		// Sorted, so lists compare equal whatever order the reader returns.
		return metas.stream().map(CtConvertRuleMetadata::getId).sorted().collect(Collectors.toList());
	}

	static List<CtConvertRuleMetadata> loadByTenants(String entities) {
		return new CtConvertRuleReader().loadMetas(SOURCE, "acct-" + SOURCE, entities + "_s", TARGET, "acct-" + TARGET, entities + "_t");
	}

	/**
	 * Skips CtConvertRuleReader and reads through the generic MetadataReader with the design-time
	 * type.
	 */
	static AbstractMetadata read(String id) {
		return new MetadataReader().readMeta(id, OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class), false, false);
	}

	static CtConvertPath path(String entities) {
		CtConvertPath path = new CtConvertPath();
		path.setSourceTenant(SOURCE);
		path.setSourceAccountId("acct-" + SOURCE);
		path.setSourceEntityNumber(entities + "_s");
		path.setTargetTenant(TARGET);
		path.setTargetAccountId("acct-" + TARGET);
		path.setTargetEntityNumber(entities + "_t");
		return path;
	}

	@Test
	void pluginSavesStatusRowEvictsCacheAndReadsTenantDetails() {
		// A rule saved through the generic writer gets both a main row and a status row.
		CtConvertRuleMetadata meta = rule("plugin", true, "0", null);
		new MetadataWriter("CtConvertRuleModel").save(new AbstractMetadata[] { meta });
		assertEquals("1", one("SELECT FEnabled FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", meta.getId()));
		assertEquals("plugin_s", one("SELECT FSourceEntityNumber FROM T_CTBOTP_ConvertRule WHERE FId = ?", meta.getId()));

		// Seeds stale entries under the rule id and under the new master id, so the next save must
		// evict both.
		CACHE.put(meta.getId(), "stale");
		CACHE.put("master" + RUN, "stale");
		meta.getRuleElement().setEnabled(false);
		meta.setDevType("2");
		meta.setMasterId("master" + RUN);
		new MetadataWriter("CtConvertRuleModel").save(new AbstractMetadata[] { meta });
		// Saving again updates the status row instead of adding a second one.
		assertEquals("1", one("SELECT COUNT(*) FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", meta.getId()));
		assertNull(CACHE.get(meta.getId()));
		assertNull(CACHE.get("master" + RUN));

		// The tenant fields come back filled from the tenant path, although the rule set only the
		// path.
		CtConvertRuleElement read = ((CtConvertRuleMetadata) read(meta.getId())).getRuleElement();
		assertFalse(read.isEnabled());
		assertEquals(PATH, read.getTenantPath());
		assertEquals(SOURCE, read.getSourceTenant());
		assertEquals("acct-" + SOURCE, read.getSourceDataCenter());
		assertEquals("no-" + TARGET, read.getTargetAccountNumber());
		// Only ids of disabled rules that exist come back; 'missing' is dropped.
		assertEquals(new HashSet<>(Arrays.asList(meta.getId())), new CtConvertRuleMetaDaoPlugin()
				.loadDisableExtend(new HashSet<>(Arrays.asList(meta.getId(), "missing"))));

		DB.execute(DBRoute.base, "DELETE FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", new Object[] { meta.getId() });
		// Without a status row, the rule reads as enabled.
		assertTrue(((CtConvertRuleMetadata) read(meta.getId())).getRuleElement().isEnabled());
		assertTrue(new CtConvertRuleMetaDaoPlugin().loadDisableExtend(new HashSet<>()).isEmpty());

		// saveTenantInfo inserts the status row when none exists and updates its tenant path when
		// one does.
		CtConvertRuleMetaDaoPlugin.saveTenantInfo(meta);
		assertEquals(PATH, one("SELECT FTenantPath FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", meta.getId()));
		meta.getRuleElement().setTenantPath("other");
		CtConvertRuleMetaDaoPlugin.saveTenantInfo(meta);
		assertEquals("other", one("SELECT FTenantPath FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", meta.getId()));
	}

	@Test
	void readerLoadsByTenantsEntitiesAndIds() {
		// The version id set before syncRuleSave is expected back unchanged from loadRules.
		CtConvertRuleMetadata standard = rule("reader", true, "0", null);
		standard.getRuleElement().setCurrentVerId(7L);
		CtConvertRuleMetadata extension = rule("reader", true, "2", standard.getId());
		CtConvertRuleWriter.syncRuleSave(new CtConvertRuleMetadata[] { standard, extension });

		List<String> both = ids(Arrays.asList(standard, extension));
		assertEquals(both, ids(loadByTenants("reader")));
		// The two-argument overload finds rules by entity numbers alone and returns the same two
		// rules.
		assertEquals(both, ids(new CtConvertRuleReader().loadMetas("reader_s", "reader_t")));
		// loadRules returns only the standard rule, not the extension.
		List<CtConvertRuleElement> rules = new CtConvertRuleReader().loadRules(SOURCE, "acct-" + SOURCE, "reader_s", TARGET,
				"acct-" + TARGET, "reader_t");
		assertEquals(Arrays.asList(standard.getId()), rules.stream().map(CtConvertRuleElement::getId).collect(Collectors.toList()));
		assertEquals(7L, rules.get(0).getCurrentVerId());
		// Unknown ids in a batch are skipped rather than failing the load.
		assertEquals(Arrays.asList(standard.getId()),
				ids(new CtConvertRuleReader().batchLoadMeta(new String[] { "missing", standard.getId() }, false)));
		assertEquals("", new CtConvertRuleReader().buildXml("missing", false, false));
		assertTrue(new CtConvertRuleReader().buildXml(standard.getId(), false, false).contains("reader_s"));
	}

	@Test
	void readerRefusesTenantsWithoutConfiguration() {
		String disabled = "off" + RUN;
		// A tenant row with enable '0' is refused, and the message names the tenant.
		tenant(disabled, "0");
		KDBizException notEnabled = assertThrows(KDBizException.class,
				() -> new CtConvertRuleReader().loadMetas(disabled, "acct-" + disabled, "a", TARGET, "acct-" + TARGET, "b"));
		assertTrue(notEnabled.getMessage().contains(disabled));

		String unjoined = "nopath" + RUN;
		// An enabled tenant with no path to the target is refused too, and the message names both
		// tenants.
		tenant(unjoined, "1");
		KDBizException noPath = assertThrows(KDBizException.class,
				() -> new CtConvertRuleReader().loadMetas(unjoined, "acct-" + unjoined, "a", TARGET, "acct-" + TARGET, "b"));
		assertTrue(noPath.getMessage().contains(unjoined) && noPath.getMessage().contains(TARGET));
	}

	@Test
	void readerInGrayGroupPrefersGroupTables() {
		// Creates empty g1 copies of both tables with the same columns.
		DB.execute(DBRoute.base, "CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule_g1 AS SELECT * FROM T_CTBOTP_ConvertRule WITH NO DATA", new Object[0]);
		DB.execute(DBRoute.base, "CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule_S_g1 AS SELECT * FROM T_CTBOTP_ConvertRule_S WITH NO DATA", new Object[0]);
		CtConvertRuleMetadata base = rule("gray", true, "0", null);
		CtConvertRuleMetadata grayed = rule("gray", true, "0", null);
		CtConvertRuleWriter.syncRuleSave(new CtConvertRuleMetadata[] { base, grayed });
		// With kd.appgroup set to g1, the reader looks at the _g1 tables; while they hold no rule
		// on this route, it returns both rules from the base tables.
		System.setProperty("kd.appgroup", "g1");
		try {
			assertEquals(ids(Arrays.asList(base, grayed)), ids(loadByTenants("gray")));
			DB.execute(DBRoute.base, "INSERT INTO T_CTBOTP_ConvertRule_g1 SELECT * FROM T_CTBOTP_ConvertRule WHERE FId = ?", new Object[] { grayed.getId() });
			DB.execute(DBRoute.base, "INSERT INTO T_CTBOTP_ConvertRule_S_g1 SELECT * FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", new Object[] { grayed.getId() });
			// Once the group tables hold a rule on this route, only that rule is returned.
			assertEquals(Arrays.asList(grayed.getId()), ids(loadByTenants("gray")));
		} finally {
			// Cleared so that later tests read the base tables.
			System.clearProperty("kd.appgroup");
		}
	}

	@Test
	void writerVersionsStandardInheritingAndExtensionRules() {
		CtConvertRuleTemplate template = new CtConvertRuleTemplate();
		CtConvertRuleMetadata parent = rule("version", true, "0", null);
		parent.getRuleElement().setsBizAppId("app" + RUN);
		// The map form of save, fed from serializeToMap, writes the business app id to FBizAppId
		// and assigns a nonzero version.
		CtConvertRuleWriter.save(template.serializeToMap(parent));
		assertEquals("app" + RUN, one("SELECT FBizAppId FROM T_CTBOTP_ConvertRule WHERE FId = ?", parent.getId()));
		long parentVersion = new CtConvertRuleReader().loadMeta(parent.getId(), false).getRuleElement().getCurrentVerId();
		assertNotEquals(0L, parentVersion);

		CtConvertRuleMetadata child = rule("version", true, "1", parent.getId());
		CtConvertRuleMetadata extension = rule("version", true, "2", parent.getId());
		CtConvertRuleWriter.save(child);
		CtConvertRuleWriter.save(extension);
		CtConvertRuleElement extElement = new CtConvertRuleReader().loadMeta(extension.getId(), false).getRuleElement();
		// An extension rule ('2') takes its parent's version and gets its own nonzero extension
		// version.
		assertEquals(parentVersion, extElement.getCurrentVerId());
		assertNotEquals(0L, extElement.getExtVerId());

		long childVersion = new CtConvertRuleReader().loadMeta(child.getId(), false).getRuleElement().getCurrentVerId();
		// Re-saving the parent moves the inheriting rule ('1') to a new version but leaves the
		// extension on the earlier parent version.
		CtConvertRuleWriter.save(parent);
		assertNotEquals(childVersion, new CtConvertRuleReader().loadMeta(child.getId(), false).getRuleElement().getCurrentVerId());
		assertEquals(parentVersion, new CtConvertRuleReader().loadMeta(extension.getId(), false).getRuleElement().getCurrentVerId());
	}

	@Test
	void writerStoresDefaultStatusOfStandardRulesOnly() {
		CtConvertRuleMetadata standard = rule("default", true, "0", null);
		CtConvertRuleMetadata extension = rule("default", true, "2", standard.getId());
		CtConvertRuleWriter.syncRuleSave(new CtConvertRuleMetadata[] { standard, extension });
		standard.getRuleElement().setDefault(true);
		extension.getRuleElement().setDefault(true);
		// Both elements are marked as default, yet only the standard rule's FIsDefault becomes
		// '1'.
		CtConvertRuleWriter.saveDefaultStatus(standard);
		CtConvertRuleWriter.saveDefaultStatus(extension);
		assertEquals("1", one("SELECT FIsDefault FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", standard.getId()));
		assertEquals("0", one("SELECT FIsDefault FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", extension.getId()));
		standard.getRuleElement().setDefault(false);
		// Turning the flag off writes '0' back.
		CtConvertRuleWriter.saveDefaultStatus(standard);
		assertEquals("0", one("SELECT FIsDefault FROM T_CTBOTP_ConvertRule_S WHERE FId = ?", standard.getId()));
	}

	@Test
	void writerRecordsVersionOnceAndDeletesByIds() {
		CtConvertRuleMetadata meta = rule("delete", true, "0", null);
		CtConvertRuleWriter.save(meta);
		// A second saveRuleVer for the same rule adds no row.
		CtConvertRuleWriter.saveRuleVer(new String[] { meta.getId() });
		CtConvertRuleWriter.saveRuleVer(new String[] { meta.getId() });
		assertEquals("1", one("SELECT COUNT(*) FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId = ?", meta.getId()));
		assertTrue(one("SELECT FData FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId = ?", meta.getId()).contains("delete_s"));

		// An unrelated key shows that deleting by ids empties the whole cache region.
		CACHE.put("any" + RUN, "stale");
		Map<String, Object> result = CtConvertRuleWriter.delete(new String[] { meta.getId() });
		assertEquals(true, result.get("success"));
		assertNull(CACHE.get("any" + RUN));
		// The rule's rows are gone from the main table, the status table and the version table.
		for (String table : new String[] { "T_CTBOTP_ConvertRule", "T_CTBOTP_ConvertRule_S" }) {
			assertEquals("0", one("SELECT COUNT(*) FROM " + table + " WHERE FId = ?", meta.getId()));
		}
		assertEquals("0", one("SELECT COUNT(*) FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId = ?", meta.getId()));

		CACHE.put("any" + RUN, "stale");
		// An empty id array still clears the whole region.
		CtConvertRuleWriter.clearCache(new String[0]);
		assertNull(CACHE.get("any" + RUN));
	}

	@Test
	void writerDeletesPathOnlyWhenItsChecksPass() {
		CtConvertRuleMetadata standard = rule("path", true, "0", null);
		CtConvertRuleMetadata extension = rule("path", true, "2", standard.getId());
		CtConvertRuleWriter.syncRuleSave(new CtConvertRuleMetadata[] { standard, extension });
		// While the path has enabled rules, the call with both flags true fails; with the last
		// flag false it succeeds and leaves only the extension rule.
		assertEquals(false, CtConvertRuleWriter.delete(path("path"), true, true).get("success"));
		assertEquals(true, CtConvertRuleWriter.delete(path("path"), true, false).get("success"));
		assertEquals(Arrays.asList(extension.getId()), ids(loadByTenants("path")));

		// A path with no rules fails with a message containing 没有转换规则.
		Map<String, Object> empty = CtConvertRuleWriter.delete(path("none"), true, true);
		assertEquals(false, empty.get("success"));
		assertTrue(empty.get("message").toString().contains("没有转换规则"));

		// Saved disabled, so an enabled rule cannot be the reason the delete below fails.
		CtConvertRuleMetadata foreign = rule("isv", false, "0", null);
		foreign.setIsv("other");
		CtConvertRuleWriter.save(foreign);
		// With kd.isv set to mine, a rule whose isv is other blocks the delete with a message
		// containing 非本开发商.
		System.setProperty("kd.isv", "mine");
		try {
			Map<String, Object> refused = CtConvertRuleWriter.delete(path("isv"), true, true);
			assertEquals(false, refused.get("success"));
			assertTrue(refused.get("message").toString().contains("非本开发商"));
		} finally {
			System.clearProperty("kd.isv");
		}
	}
}
