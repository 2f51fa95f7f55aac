/*
 * Checks what each insert method of the DAO returns and the rows it leaves in prospects,
 * prospects_cstm, leads, email_addresses and email_addr_bean_rel. Each test calls the DAO, then
 * opens its own connection with connect() and reads single values through queryValue. JUnit builds
 * a new instance per test method, so lastName differs per test and counts by last name see only
 * that test's rows.
 */
package com.selneto.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * Runs the DAO against the DataSource that stubs/jndi binds and reads its rows back through the
 * same DataSource, by a last name that each test makes unique.
 */
class DbSelneToDAOTest {

	private static final String EMAIL_OF_BEAN = "select concat(e.email_address, ' ', e.email_address_caps) from email_addr_bean_rel r"
			+ " join email_addresses e on e.id = r.email_address_id where r.bean_id = ? and r.bean_module = ?";

	private final DbSelneToDAO dao = new DbSelneToDAO();
	private final String lastName = UUID.randomUUID().toString();

	/**
	 * Passes fixed values in the DAO's argument order, varying only the address and birthdate that
	 * the failure tests break.
	 */
	private boolean insertProspect(String emailAddress, String birthdate) throws Exception {
		return dao.insertProspects(emailAddress, "note", "Ms.", "Ana", lastName, null, null, null, null, null, null, null, null,
				"Lima", null, null, "Peru", null, null, null, null, null, null, null, birthdate, "Acme");
	}

	/**
	 * The caller owns the connection; each test closes it with try-with-resources.
	 */
	private static Connection connect() throws Exception {
		return ((DataSource) new InitialContext().lookup("java:/ELMTSUITECRMMYSQLDS")).getConnection();
	}

	// The first column of the first row, or null when there is none.
	private static String queryValue(Connection con, String sql, String... values) throws Exception {
		try (PreparedStatement prepStmt = con.prepareStatement(sql)) {
			// Binds the values as strings to parameters 1, 2 and onward, and binds nothing when
			// none are given.
			for (int i = 0; i < values.length; i++) {
				prepStmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = prepStmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	void insertProspectsWritesTheProspectItsEmailAndTheirRelation() throws Exception {
		assertTrue(insertProspect("ana@acme.example", "1980-12-31"));
		try (Connection con = connect()) {
			String id = queryValue(con, "select id from prospects where last_name = ? and birthdate = '1980-12-31'", lastName);
			assertEquals("ana@acme.example ANA@ACME.EXAMPLE", queryValue(con, EMAIL_OF_BEAN, id, "Prospects"));
		}
	}

	@Test
	void insertLeadsWritesANewLeadItsEmailAndTheirRelation() throws Exception {
		assertTrue(dao.insertLeads("luis@acme.example", "note", "Mr.", "Luis", lastName, null, null, null, null, null, null, null,
				null, "Lima", null, null, "Peru", null, null, null, null, null, null, null, "1", null, null, null, null, null, null,
				"1975-06-15", "Acme", "https://acme.example"));
		try (Connection con = connect()) {
			// Matching status New and converted 0 checks how the lead is stored, and assertNotNull
			// keeps the email lookup from running with a null id.
			String id = queryValue(con, "select id from leads where last_name = ? and status = 'New' and converted = 0", lastName);
			assertNotNull(id);
			assertEquals("luis@acme.example LUIS@ACME.EXAMPLE", queryValue(con, EMAIL_OF_BEAN, id, "Leads"));
		}
	}

	@Test
	void insertProspectsCustomWritesTheCustomRowOfTheProspectJustInserted() throws Exception {
		assertTrue(insertProspect("ana@acme.example", "1980-12-31"));
		assertTrue(dao.insertProspectsCustom(-77.03f, -12.04f, "OK", "Main St 1, Lima", "acct", "https://acme.example", "Web", "Acme",
				"50", "C1", lastName, "li/ana", "fb/ana"));
		try (Connection con = connect()) {
			// The join on id_c = p.id finds the custom row only if it carries the id of this
			// test's prospect.
			assertEquals("Acme", queryValue(con, "select c.company_c from prospects_cstm c join prospects p on p.id = c.id_c"
					+ " where p.last_name = ?", lastName));
		}
	}

	@Test
	void aFailedEmailInsertGivesFalseAndNoRelationRow() throws Exception {
		// A null address fails before the insert, one too long for its column fails in the database.
		assertFalse(insertProspect(null, "1980-12-31"));
		assertFalse(insertProspect("a".repeat(300) + "@acme.example", "1980-12-31"));
		try (Connection con = connect()) {
			// Both prospect rows remain although each call returned false, so the count is 2.
			assertEquals("2", queryValue(con, "select count(*) from prospects where last_name = ?", lastName));
			assertEquals("0", queryValue(con, "select count(*) from prospects p join email_addr_bean_rel r on r.bean_id = p.id"
					+ " where p.last_name = ?", lastName));
		}
	}

	@Test
	void aBadValueGivesFalseWritesNoRowAndReleasesTheConnection() throws Exception {
		try (Connection con = connect()) {
			assertFalse(insertProspect("ana@acme.example", "31/12/1980"));
			assertNull(queryValue(con, "select id from prospects where last_name = ?", lastName));
			// Every connection that the DAO opened after this one must be closed; the server may
			// take a moment to drop it.
			String leftOpen = "select count(*) from information_schema.processlist where user = 'selneto' and id > connection_id()";
			// Counts connections of user selneto with an id above con's, retrying every 20 ms for
			// at most 100 rounds, about two seconds; count(*) always yields a row, so open is
			// never null.
			String open = queryValue(con, leftOpen);
			for (int i = 0; i < 100 && !open.equals("0"); i++) {
				Thread.sleep(20);
				open = queryValue(con, leftOpen);
			}
			assertEquals("0", open);
		}
	}

}
