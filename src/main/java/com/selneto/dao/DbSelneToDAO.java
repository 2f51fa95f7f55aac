/*
 * Writes prospect and lead records and their email addresses into a relational CRM schema through
 * JDBC, using a container DataSource found by its JNDI name. insertProspects and insertLeads each
 * open a connection into the shared field con and insert the main row under a fresh UUID. When
 * that row is written, each calls insertEmailAdresses and then insertEmailAddrBeanRel on the same
 * connection, adding the address row and the row that links it to the person. Each closes the
 * connection in its finally block. insertProspectsCustom must run after insertProspects on the
 * same instance, because its key comes from the prospectId field. Since con and prospectId are
 * instance fields, concurrent callers on one instance would overwrite each other's connection and
 * id.
 */
package com.selneto.dao;

import com.selneto.util.DBHelper;
import com.selneto.util.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DbSelneToDAO {

	/**
	 * JNDI name that makeConnection looks up; the container must bind a DataSource under exactly
	 * this name, or every insert that opens a connection fails with EJBException.
	 */
	private static final String dbName = "java:/ELMTSUITECRMMYSQLDS";
	/**
	 * Opened by makeConnection and closed by releaseConnection; the two email helpers reuse it and
	 * never open or close it themselves.
	 */
	private Connection con = null;
	private PreparedStatement prepStmt = null;
	private ResultSet rs = null;
	// The id of the prospect that insertProspects generated last, which insertProspectsCustom uses as id_c.
	private String prospectId = null;

	
	/**
	 * Returns true only when the prospect row, its email address row and the relation row were all
	 * inserted; exceptions during the inserts are logged and give false instead of being thrown.
	 * The 36 placeholders map in order onto the column list, so a new column needs both an extra ?
	 * and a setter with the next index.
	 */
	public boolean insertProspects(String  emailAddress,String description,String salutation,String first_name,String last_name,String title,
			String department,String phone_home,String phone_mobile,String phone_work,String phone_other,String phone_fax,String primary_address_street,
			String  primary_address_city,String primary_address_state,String primary_address_postalcode,String primary_address_country,String alt_address_street,
			String alt_address_city,String alt_address_state,String alt_address_postalcode,String alt_address_country,String assistant,String assistant_phone,
			String birthdate,String account_name) throws SQLException {
		Debug.print("DbSelneToDAO.insertProspects() calling");
		PreparedStatement prepStmt = null;
		// Called outside the try, so a lookup or connection failure escapes as EJBException
		// instead of being logged and turned into false.
		this.makeConnection();
		boolean status=false;
		String uniqueProspectId = DBHelper.generateUUID();
		// Saved before the insert runs, so the field holds this new id even if the insert below
		// fails.
		prospectId = uniqueProspectId;
		String uniqueEmailId=null;
		try {
			String insertStatement = "insert into prospects (id,date_entered,date_modified,modified_user_id,created_by,description,deleted,assigned_user_id,"
					+"salutation,first_name,last_name,title,department,do_not_call,phone_home,phone_mobile,phone_work,"
					+"phone_other,phone_fax,primary_address_street,primary_address_city,primary_address_state,primary_address_postalcode,primary_address_country,"
					+"alt_address_street,alt_address_city,alt_address_state,alt_address_postalcode,alt_address_country,assistant,assistant_phone,"
					+"birthdate,lead_id,account_name,campaign_id,photo)"
					+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	
					prepStmt = con.prepareStatement(insertStatement);
					prepStmt.setString(1,uniqueProspectId);
					prepStmt.setString(2,DBHelper.currentDateTime());
					prepStmt.setString(3,DBHelper.currentDateTime());
					// modified_user_id and created_by here, and assigned_user_id at index 8, are
					// fixed to "1", and deleted at index 7 is "0"; callers cannot set them.
					prepStmt.setString(4,"1");
					prepStmt.setString(5,"1");
					prepStmt.setString(6,description);
					prepStmt.setString(7,"0");
					prepStmt.setString(8,"1");
					prepStmt.setString(9,salutation);
					prepStmt.setString(10,first_name);
					prepStmt.setString(11,last_name);
					prepStmt.setString(12,title);
					prepStmt.setString(13,department);
					prepStmt.setInt(14,0);
					prepStmt.setString(15,phone_home);
					prepStmt.setString(16,phone_mobile);
					prepStmt.setString(17,phone_work);
					prepStmt.setString(18,phone_other);
					prepStmt.setString(19,phone_fax);
					prepStmt.setString(20,primary_address_street);
					prepStmt.setString(21,primary_address_city);
					prepStmt.setString(22,primary_address_state);
					prepStmt.setString(23,primary_address_postalcode);
					prepStmt.setString(24,primary_address_country);
					prepStmt.setString(25,alt_address_street);
					prepStmt.setString(26,alt_address_city);
					prepStmt.setString(27,alt_address_state);
					prepStmt.setString(28,alt_address_postalcode);
					prepStmt.setString(29,alt_address_country);
					prepStmt.setString(30,assistant);
					prepStmt.setString(31,assistant_phone);
					prepStmt.setString(32,birthdate);
					// lead_id, campaign_id and photo are written as empty strings, not SQL NULL.
					prepStmt.setString(33,"");
					prepStmt.setString(34,account_name);
					prepStmt.setString(35,"");
					prepStmt.setString(36,"");
					
					// executeUpdate returns the number of rows written, which is 1 for this
					// single-row insert. The email steps run only when it is above zero; otherwise
					// status stays false.
					int result = prepStmt.executeUpdate();
					if (result > 0) {
						Debug.print("insertProspects() : Successfully Inserted " + result);
						uniqueEmailId=this.insertEmailAdresses(emailAddress);
						System.out.println("uniqueEmailId after insertEmailAdresses --> "+uniqueEmailId);
						// insertEmailAdresses returns null when its insert writes nothing or
						// throws, so the relation row is skipped and status stays false.
						if(uniqueEmailId!=null) {
							status=this.insertEmailAddrBeanRel(uniqueEmailId,uniqueProspectId,"Prospects");
							System.out.println("status after insertEmailAddrBeanRel --> "+status);
						}
					}
					if (rs != null) {
						rs.close();
					}
					prepStmt.close();
		} catch (SQLException sql) {
			this.releaseConnection();
			Debug.print("SQL Exception in DbSelneToDAO.insertProspects() :"
					+ sql.getMessage());
		} catch (Exception e) {
			this.releaseConnection();
			Debug.print("General Exception  in DbSelneToDAO.insertProspects() :"
					+ e.getMessage());
		} finally {
			// releaseConnection closes only a connection that is still open, so calling it here
			// after a catch block has already closed con changes nothing.
			this.releaseConnection(); 
		}
		return status;
	}
	
		
	
	/**
	 * Adds the extension row for the most recent prospect, keyed by prospectId. Call it after
	 * insertProspects on the same instance: the field is null until then, and each later
	 * insertProspects call replaces it. Returns true when the row count is above zero; exceptions
	 * are logged and give false.
	 */
	public boolean insertProspectsCustom(float jjwg_maps_lng_c,float jjwg_maps_lat_c,String jjwg_maps_geocode_status_c,String jjwg_maps_address_c,String account_description_c,
			String website_c,String lead_source_c,String company_c,String employees_c,String code_c,String profile_c,String linkedprofile_c,String facebook_c) throws SQLException {
		Debug.print("DbSelneToDAO.insertProspectsCustom() calling");
		PreparedStatement prepStmt = null;
		this.makeConnection();
		boolean status=false;
		try {
			String insertStatement = "insert into prospects_cstm (id_c, jjwg_maps_lng_c, jjwg_maps_lat_c, jjwg_maps_geocode_status_c, jjwg_maps_address_c, account_description_c,"
					+ "website_c, lead_source_c, company_c, employees_c, code_c, profile_c,linkedprofile_c, facebook_c)"
					+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		
					prepStmt = con.prepareStatement(insertStatement);
					prepStmt.setString(1,prospectId);
					// Index 2 takes longitude and index 3 latitude, matching the column list,
					// which puts lng before lat.
					prepStmt.setFloat(2,jjwg_maps_lng_c);
					prepStmt.setFloat(3,jjwg_maps_lat_c);
					prepStmt.setString(4,jjwg_maps_geocode_status_c);
					prepStmt.setString(5,jjwg_maps_address_c);
					prepStmt.setString(6,account_description_c);
					prepStmt.setString(7,website_c);
					prepStmt.setString(8,lead_source_c);
					prepStmt.setString(9,company_c);
					prepStmt.setString(10,employees_c);
					prepStmt.setString(11,code_c);
					prepStmt.setString(12,profile_c);
					prepStmt.setString(13,linkedprofile_c);
					prepStmt.setString(14,facebook_c);
					
					int result = prepStmt.executeUpdate();
					Debug.print("insertProspectsCustom result --> "+result);
					status=(result > 0);
					
					if (rs != null) {
						rs.close();
					}
					prepStmt.close();
		} catch (SQLException sql) {
			this.releaseConnection();
			Debug.print("SQL Exception in DbSelneToDAO.insertProspectsCustom() :"
					+ sql.getMessage());
		} catch (Exception e) {
			this.releaseConnection();
			Debug.print("General Exception  in DbSelneToDAO.insertProspectsCustom() :"
					+ e.getMessage());
		} finally {
			this.releaseConnection(); 
		}
		return status;
	}
	
	/**
	 * Same flow as insertProspects, for the leads table with 50 placeholders. It leaves prospectId
	 * untouched and tags the email relation with module "Leads". Some columns are fixed by the
	 * code rather than taken from the parameters: converted and do_not_call are 0, and status is
	 * "New". The referrer, lead source fields, reports_to_id, account_description, portal fields
	 * and photo are empty strings.
	 */
	public boolean insertLeads(String  emailAddress,String description,String salutation,String first_name,String last_name,String title,String department,
			String phone_home,String phone_mobile,String phone_work,String phone_other,String phone_fax,String primary_address_street,String  primary_address_city,
			String primary_address_state,String primary_address_postalcode,String primary_address_country,String alt_address_street,String alt_address_city,
			String alt_address_state,String alt_address_postalcode,String alt_address_country,String assistant,String assistant_phone,String converted,String contact_id,
			String account_id,String opportunity_id,String opportunity_name,String opportunity_amount,String campaign_id,String birthdate,String account_name,String website) throws SQLException {
		Debug.print("DbSelneToDAO.insertLeads() calling");
		PreparedStatement prepStmt = null;
		// As in insertProspects, an EJBException thrown here reaches the caller.
		this.makeConnection();
		boolean status=false;
		String uniqueLeadId = DBHelper.generateUUID();
		String uniqueEmailId=null;
		try {
			String insertStatement = "insert into leads (id,date_entered,date_modified,modified_user_id,created_by,description,deleted,assigned_user_id,salutation,first_name,last_name,title,department,do_not_call,phone_home," + 
					"phone_mobile,phone_work,phone_other,phone_fax,primary_address_street,primary_address_city,primary_address_state,primary_address_postalcode,primary_address_country," + 
					"alt_address_street,alt_address_city,alt_address_state,alt_address_postalcode,alt_address_country,assistant,assistant_phone,converted,refered_by,lead_source,lead_source_description," + 
					"status,reports_to_id,account_name,account_description,contact_id,account_id,opportunity_id,opportunity_name,opportunity_amount,campaign_id,birthdate,portal_name,portal_app,website,photo)"
					+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	
					prepStmt = con.prepareStatement(insertStatement);
					prepStmt.setString(1,uniqueLeadId);
					prepStmt.setString(2,DBHelper.currentDateTime());
					prepStmt.setString(3,DBHelper.currentDateTime());
					prepStmt.setString(4,"1");//1
					prepStmt.setString(5,"1");//1
					prepStmt.setString(6,description);
					prepStmt.setString(7,"0");//0
					prepStmt.setString(8,"1");//1
					prepStmt.setString(9,salutation);
					prepStmt.setString(10,first_name);
					prepStmt.setString(11,last_name);
					prepStmt.setString(12,title);
					prepStmt.setString(13,department);
					prepStmt.setInt(14,0);
					prepStmt.setString(15,phone_home);
					prepStmt.setString(16,phone_mobile);
					prepStmt.setString(17,phone_work);
					prepStmt.setString(18,phone_other);
					prepStmt.setString(19,phone_fax);
					prepStmt.setString(20,primary_address_street);
					prepStmt.setString(21,primary_address_city);
					prepStmt.setString(22,primary_address_state);
					prepStmt.setString(23,primary_address_postalcode);
					prepStmt.setString(24,primary_address_country);
					prepStmt.setString(25,alt_address_street);
					prepStmt.setString(26,alt_address_city);
					prepStmt.setString(27,alt_address_state);
					prepStmt.setString(28,alt_address_postalcode);
					prepStmt.setString(29,alt_address_country);
					prepStmt.setString(30,assistant);
					prepStmt.setString(31,assistant_phone);
					prepStmt.setInt(32,0);
					prepStmt.setString(33,"");
					prepStmt.setString(34,"");
					prepStmt.setString(35,"");
					prepStmt.setString(36,"New");//New
					prepStmt.setString(37,"");
					prepStmt.setString(38,account_name);
					prepStmt.setString(39,"");
					prepStmt.setString(40,contact_id);
					prepStmt.setString(41,account_id);
					prepStmt.setString(42,opportunity_id);
					prepStmt.setString(43,opportunity_name);
					prepStmt.setString(44,opportunity_amount);
					prepStmt.setString(45,campaign_id);
					prepStmt.setString(46,birthdate);
					prepStmt.setString(47,"");
					prepStmt.setString(48,"");
					prepStmt.setString(49,website);
					prepStmt.setString(50,"");
					// status ends up true only if this lead row, the address row and the relation
					// row are all written.
					int result = prepStmt.executeUpdate();
					if (result > 0) {
						Debug.print("insertLeads() : Successfully Inserted " + result);
						uniqueEmailId=this.insertEmailAdresses(emailAddress);
						if(uniqueEmailId!=null) {
							status=this.insertEmailAddrBeanRel(uniqueEmailId,uniqueLeadId,"Leads");
						}
					}
					if (rs != null) {
						rs.close();
					}
					prepStmt.close();
		} catch (SQLException sql) {
			this.releaseConnection();
			Debug.print("SQL Exception in DbSelneToDAO.insertLeads() :"
					+ sql.getMessage());
		} catch (Exception e) {
			this.releaseConnection();
			Debug.print("General Exception  in DbSelneToDAO.insertLeads() :"
					+ e.getMessage());
		} finally {
			this.releaseConnection(); 
		}
		return status;
	}
	
	/**
	 * Inserts one address row under a new UUID and returns that id. It returns null when no row
	 * was written or any exception occurred. It neither opens nor closes con, so the caller must
	 * open it first, as insertProspects and insertLeads do. A null emailAddress makes toUpperCase
	 * throw, and the general catch turns that into a null result.
	 */
	public String insertEmailAdresses(String emailAddress) throws SQLException {
		Debug.print("DbSelneToDAO.insertEmailAdresses() calling");
		PreparedStatement prepStmt = null;
		String uniqueEmailId = DBHelper.generateUUID();
		try {
			String insertStatement = "INSERT INTO email_addresses(id,email_address,email_address_caps,invalid_email,opt_out,date_created,date_modified,deleted)"
					+"VALUES(?,?,?,?,?,?,?,?)";
	
					prepStmt = con.prepareStatement(insertStatement);
					prepStmt.setString(1,uniqueEmailId);
					prepStmt.setString(2,emailAddress);
					// email_address_caps holds a fully upper-cased copy of the address, converted
					// in the JVM default locale.
					prepStmt.setString(3,emailAddress.toUpperCase());
					// invalid_email and opt_out here, and deleted at index 8, start as "0".
					prepStmt.setString(4,"0");
					prepStmt.setString(5,"0");
					prepStmt.setString(6,DBHelper.currentDateTime());
					prepStmt.setString(7,DBHelper.currentDateTime());
					prepStmt.setString(8,"0");
					int result = prepStmt.executeUpdate();
					if (result > 0) {
						Debug.print("insertEmailAdresses() : Successfully Inserted " + result);
						
					}else {
						uniqueEmailId=null;
					}
					if (rs != null) {
						rs.close();
					}
					prepStmt.close();
		} catch (SQLException sql) {
			Debug.print("SQL Exception in DbSelneToDAO.insertEmailAdresses() :"
					+ sql.getMessage());
			uniqueEmailId=null;
		} catch (Exception e) {
			Debug.print("General Exception  in DbSelneToDAO.insertEmailAdresses() :"
					+ e.getMessage());
			uniqueEmailId=null;
		} 
		return uniqueEmailId;
	}
	
	/**
	 * This method expects con to be open already and leaves it open. It returns true only when
	 * one or more relation rows were inserted.
	 */
	public boolean insertEmailAddrBeanRel(String emailAddressesId,String beanId,String beanModule) throws SQLException {
		Debug.print("DbSelneToDAO.insertEmailAddrBeanRel() calling");
		PreparedStatement prepStmt = null;
		boolean status=false;
		try {
			String insertStatement = "INSERT INTO email_addr_bean_rel(id,email_address_id,bean_id,bean_module,primary_address,reply_to_address,date_created,date_modified,deleted)"
					+"VALUES(?,?,?,?,?,?,?,?,?);";
	
					prepStmt = con.prepareStatement(insertStatement);
					// A new relation id is made on each call, and the code does not check whether
					// this address and bean are already linked.
					prepStmt.setString(1,DBHelper.generateUUID());
					prepStmt.setString(2,emailAddressesId);
					prepStmt.setString(3,beanId);
					prepStmt.setString(4,beanModule);
					// Marks this address as the bean's primary address, and at index 6 as not a
					// reply-to address.
					prepStmt.setString(5,"1");//1 or 0
					prepStmt.setString(6,"0");
					prepStmt.setString(7,DBHelper.currentDateTime());
					prepStmt.setString(8,DBHelper.currentDateTime());
					prepStmt.setString(9,"0");
					int result = prepStmt.executeUpdate();
					if (result > 0) {
						status=true;
						Debug.print("insertEmailAddrBeanRel() : Successfully Inserted " + result);
					}else {
						status=false;
					}
					if (rs != null) {
						rs.close();
					}
					prepStmt.close();
		} catch (SQLException sql) {
			// Exceptions are only logged; status stays false, and insertProspects and insertLeads
			// return it as their own result.
			Debug.print("SQL Exception in DbSelneToDAO.insertEmailAddrBeanRel() :" + sql.getMessage());
		} catch (Exception e) {
			Debug.print("General Exception  in DbSelneToDAO.insertEmailAddrBeanRel() :"+ e.getMessage());
		} 
		return status;
	}
	// Function makeConnection() -- DataSource

	private Connection makeConnection() {
		try {
			// A new InitialContext is built and the lookup repeated on every call; nothing is
			// cached. Any failure, including a failed lookup, is rethrown as EJBException with the
			// original message appended.
			InitialContext ic = new InitialContext();
			DataSource ds = (DataSource) ic.lookup(dbName);
			Debug.print("DbSelneToDAO makeConnection() ....... ");
			// Overwrites con without closing any earlier connection, so each public insert relies
			// on reaching its finally block before the next one opens a connection.
			con = ds.getConnection();
		} catch (Exception ex) {
			throw new EJBException("Unable to connect to database in DbSelneToDAO. "
					+ ex.getMessage());
		}
		return con;
	}

	// releaseConnection()
	public void releaseConnection() {
		// Needs con to have been set by makeConnection; only SQLException is caught here, and it
		// is swallowed, so callers never learn that closing failed.
		try {
			if (!con.isClosed()) {
				con.close();
			}
		} catch (SQLException ex) {
		}
	}

	// releaseConnection()

	private void releaseConnection(Connection con) {
		// Works on its parameter, not the field. It closes the connection whether or not it was
		// open, and logs the second message only for an open one. Every exception, including one
		// from a null argument, is swallowed.
		Debug.print("DbSelneToDAO releasing Connection");
		try {
			if (!con.isClosed()) {
				Debug.print("DbSelneToDAO released Connection() .......");
			}
			con.close();
		} catch (Exception ex) {
		}
	}

	

}
