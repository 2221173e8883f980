/*
 * Plain holder for one organization entry of a contact: company name, job title, job description,
 * location, department, symbol, phonetic name and an integer type, each stored and returned by
 * matching accessors without any checks.
 */
package com.fenvinix.contactsimporter;

/**
 * Contact organization will hold the organization related details
 */
class ContactOrganization {

	/**
	 * Package-visible as well as reachable through setOrgType and getOrgType; it is 0 until set.
	 */
	int OrgType;
	/**
	 * Only companyName and jobTitle start as empty strings; jobDescription, companyLocation and
	 * department start null, as do the two fields below.
	 */
	private String companyName = "",jobTitle = "",jobDescription,companyLocation,department;
	private String companySymbol;
	private String companyPhoneticName;

	public ContactOrganization() {
	}

	public void setCompanyLocation(String companyLocation) {
		this.companyLocation = companyLocation;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setCompanySymbol(String companySymbol) {
		this.companySymbol = companySymbol;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setCompanyPhoneticName(String companyPhoneticName) {
		this.companyPhoneticName = companyPhoneticName;
	}

	public void setCompanyName(String company) {
		companyName = company;
	}

	public void setOrgType(int orgType) {
		OrgType = orgType;
	}

	public String getCompanyLocation() {
		return companyLocation;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyPhoneticName() {
		return companyPhoneticName;
	}

	public String getCompanySymbol() {
		return companySymbol;
	}

	public String getDepartment() {
		return department;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public int getOrgType() {
		return OrgType;
	}

	public String getJobDescription() { return jobDescription;}

	public void setJobDescription(String jobDescription) { this.jobDescription = jobDescription; }

}
