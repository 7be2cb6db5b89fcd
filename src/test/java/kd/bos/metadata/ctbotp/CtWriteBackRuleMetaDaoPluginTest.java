/*
 * Saves CtWriteBackRuleMetadata through MetadataWriter and reads it back through MetadataReader,
 * against a database whose schema is loaded once. The tests check the rows written to
 * T_BOTP_WriteBackRule, to its _L table of names per language and to its _S status table. They
 * also check how reading maps missing or unknown values, and cover loadDisableExtend and
 * getLocaleItems. The schema and rows persist across tests, so rule gives each rule a new global
 * id to keep tests apart, and one reads single values back for the asserts.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataWriter;

/** The write-back rule model saved and read through its DAO plug-in. */
class CtWriteBackRuleMetaDaoPluginTest {

	@BeforeAll
	static void createSchema() {
		// RUNSCRIPT is the H2 command that runs a script, here the schema file from the classpath.
		// @BeforeAll makes it run once for the whole class.
		DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/ctbotp.sql'", new Object[0]);
	}

	static CtWriteBackRuleMetadata rule(String custStatus) {
		CtWriteBackRuleMetadata meta = new CtWriteBackRuleMetadata();
		meta.setId(String.valueOf(DB.genGlobalLongId()));
		// This text is stored under the request language, which is zh_CN while kd.lang is unset;
		// the _L query for zh_CN depends on that.
		LocaleString name = new LocaleString("反写数量");
		name.setItem("en_US", "Write back quantity");
		meta.setName(name);
		meta.setDevType("0");
		meta.setModifierId("5");
		meta.getRuleElement().setSourceEntityNumber("pur_order");
		meta.getRuleElement().setTargetEntityNumber("sal_order");
		meta.getRuleElement().setSysStatus("1");
		meta.getRuleElement().setCustStatus(custStatus);
		return meta;
	}

	static void save(CtWriteBackRuleMetadata meta) {
		new MetadataWriter("WriteBackRuleModel").save(new AbstractMetadata[] { meta });
	}

	static CtWriteBackRuleMetadata read(String id) {
		// readMeta is given DesignWriteBackRuleMeta's entity type, yet the cast expects the Ct
		// subclass back.
		return (CtWriteBackRuleMetadata) new MetadataReader().readMeta(id,
				OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), false, false);
	}

	static String one(String sql, Object... params) {
		// Gives the first column of the first row as a string, or null when the query returns no
		// row.
		return DB.query(DBRoute.base, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}

	@Test
	void saveWritesDesignLanguageAndStatusRows() {
		CtWriteBackRuleMetadata meta = rule("2");
		save(meta);
		assertEquals("pur_order", one("SELECT FSourceEntityNumber FROM T_BOTP_WriteBackRule WHERE FId = ?", meta.getId()));
		assertEquals("5", one("SELECT FModifierId FROM T_BOTP_WriteBackRule WHERE FId = ?", meta.getId()));
		assertEquals("1", one("SELECT FSysStatus FROM T_BOTP_WriteBackRule WHERE FId = ?", meta.getId()));
		assertEquals("Write back quantity", one("SELECT FName FROM T_BOTP_WriteBackRule_L WHERE FId = ? AND FLocaleId = 'en_US'", meta.getId()));
		assertEquals("反写数量", one("SELECT FName FROM T_BOTP_WriteBackRule_L WHERE FId = ? AND FLocaleId = 'zh_CN'", meta.getId()));
		assertEquals("2", one("SELECT FCustStatus FROM T_BOTP_WriteBackRule_S WHERE FId = ?", meta.getId()));

		meta.getRuleElement().setCustStatus("1");
		// Saving again with a new status must replace the existing _S row rather than add a second
		// one.
		save(meta);
		assertEquals("1", one("SELECT COUNT(*) FROM T_BOTP_WriteBackRule_S WHERE FId = ?", meta.getId()));
		assertEquals("1", one("SELECT FCustStatus FROM T_BOTP_WriteBackRule_S WHERE FId = ?", meta.getId()));
	}

	@Test
	void readRebuildsRuleAndMapsStatus() {
		CtWriteBackRuleMetadata meta = rule("2");
		save(meta);
		CtWriteBackRuleMetadata read = read(meta.getId());
		assertEquals("Write back quantity", read.getName().getItem("en_US"));
		assertEquals("sal_order", read.getRuleElement().getTargetEntityNumber());
		assertEquals("5", read.getModifierId());
		assertEquals("2", read.getRuleElement().getCustStatus());

		// These updates bypass the writer to plant a null modifier and a status of 3. The asserts
		// below expect them to read back as 0 and 1.
		DB.execute(DBRoute.base, "UPDATE T_BOTP_WriteBackRule SET FModifierId = NULL WHERE FId = ?", new Object[] { meta.getId() });
		DB.execute(DBRoute.base, "UPDATE T_BOTP_WriteBackRule_S SET FCustStatus = '3' WHERE FId = ?", new Object[] { meta.getId() });
		read = read(meta.getId());
		assertEquals("0", read.getModifierId());
		assertEquals("1", read.getRuleElement().getCustStatus());

		// With no _S row at all, the status is still expected to read as 1.
		DB.execute(DBRoute.base, "DELETE FROM T_BOTP_WriteBackRule_S WHERE FId = ?", new Object[] { meta.getId() });
		assertEquals("1", read(meta.getId()).getRuleElement().getCustStatus());
	}

	@Test
	void loadDisableExtendReturnsRulesNotInStatusOne() {
		CtWriteBackRuleMetadata enabled = rule("1");
		CtWriteBackRuleMetadata disabled = rule("2");
		save(enabled);
		save(disabled);
		CtWriteBackRuleMetaDaoPlugin plugin = new CtWriteBackRuleMetaDaoPlugin();
		// Only ids with a stored status other than 1 come back. The enabled rule and the unknown
		// id missing are dropped, and an empty set gives an empty result.
		assertEquals(new HashSet<>(Arrays.asList(disabled.getId())),
				plugin.loadDisableExtend(new HashSet<>(Arrays.asList(enabled.getId(), disabled.getId(), "missing"))));
		assertTrue(plugin.loadDisableExtend(new HashSet<>()).isEmpty());
	}

	@Test
	void localeItemsHoldEachLanguageOfTheName() {
		List<Map<String, ILocaleValue<?>>> items = rule("1").getLocaleItems();
		// getLocaleItems gives a list of maps; the one with the key name holds the LocaleString
		// with both languages.
		ILocaleValue<?> name = items.stream().filter(m -> m.containsKey("name")).findFirst().get().get("name");
		assertEquals("Write back quantity", name.get("en_US"));
		assertEquals("反写数量", name.get("zh_CN"));
	}
}
