package com.mirero.ecloud.model;

/**
 * The answer to an organisation download request: for departments, users and department users each the update type, whether to download, the file path, its password and its time (filled by In0106a).
 */
public class ContactAck {

	public int typeDept;
	public int typeDeptUser;
	public int typeUser;
	public int downLoadDept;
	public int downLoadDeptUser;
	public int downLoadUser;
	public String pathDept;
	public String pathDeptUser;
	public String pathUser;
	public String psdDept;
	public String psdDeptUser;
	public String psdUser;
	public int timeDept;
	public int timeDeptUser;
	public int timeUser;
}
