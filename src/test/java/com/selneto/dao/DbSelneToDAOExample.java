package com.selneto.dao;

/**
 * Inserts a prospect, its custom fields and a lead with sample values through the DataSource that
 * stubs/jndi binds, and prints each result. Run with: mvn -q test-compile exec:java
 */
public class DbSelneToDAOExample {

	public static void main(String[] args) throws Exception {
		DbSelneToDAO dao = new DbSelneToDAO();
		boolean prospect = dao.insertProspects("ana.perez@acme.example", "Met at the fair", "Ms.", "Ana", "Perez", "Buyer",
				"Purchasing", "555-0101", "555-0102", "555-0103", null, null, "Main St 1",
				"Lima", "Lima", "15001", "Peru", null,
				null, null, null, null, null, null,
				"1980-12-31", "Acme");
		System.out.println("insertProspects --> " + prospect);
		boolean custom = dao.insertProspectsCustom(-77.03f, -12.04f, "OK", "Main St 1, Lima", "Buys for three plants",
				"https://acme.example", "Web", "Acme", "50", "C1", "ana", "li/ana", "fb/ana");
		System.out.println("insertProspectsCustom --> " + custom);
		boolean lead = dao.insertLeads("luis.diaz@acme.example", "Asked for a quote", "Mr.", "Luis", "Diaz", "Manager", "Sales",
				"555-0201", "555-0202", "555-0203", null, null, "Main St 1", "Lima",
				"Lima", "15001", "Peru", null, null,
				null, null, null, null, null, "0", null,
				null, null, null, null, null, "1975-06-15", "Acme", "https://acme.example");
		System.out.println("insertLeads --> " + lead);
	}

}
