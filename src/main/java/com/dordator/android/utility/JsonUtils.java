/*
 * Turns contact-directory JSON into model objects. getParse reads an incremental sync made of a
 * time stamp, an updates block and a deletes block, while getParseJson reads a full list whose
 * depts and persons arrays sit at the top level. Both call parseDept and parsePerson, which read a
 * fixed set of keys from every array element. Any JSONException, including one from a missing key,
 * is printed, and the public methods then return null rather than a partial result.
 */
package com.dordator.android.utility;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.DeleteContactsDept;
import com.dordator.android.model.UpdatedAll;
import com.dordator.android.model.UpdatedContactsDept;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	// huoqu tongxunlu jiexifangfa
	public static UpdatedAll getParse(String contacts_all) {
		try {
			JSONObject jsonAll = new JSONObject(contacts_all);
			String time = jsonAll.getString("time");
			UpdatedAll results_all = new UpdatedAll();
			results_all.time = time;

			// The updates block must contain both a depts and a persons array, because both
			// parsers call getJSONArray and throw when a key is absent.
			JSONObject updates = jsonAll.getJSONObject("updates");

			UpdatedContactsDept updatedContactsDept = new UpdatedContactsDept(); // 新增和修改过的内容
			updatedContactsDept.depts = parseDept(updates);
			updatedContactsDept.persons = parsePerson(updates);

			results_all.updates = updatedContactsDept;
			
			JSONObject deletes = jsonAll.getJSONObject("deletes");
			
			DeleteContactsDept deleteContactsDept = new DeleteContactsDept();
			
			// Each deletes list is first read as a string. It is parsed only when it is neither
			// empty nor '[]'; otherwise that field of the DeleteContactsDept keeps its default.
			String strDeletedDept = deletes.getString("depts");
			
			if(!strDeletedDept.equals("")&&strDeletedDept!=null&&!strDeletedDept.equals("[]")){
				deleteContactsDept.depts = parseDept(deletes); //删除的dept
			}
			String strDeletedPersons = deletes.getString("persons");
			if(!strDeletedPersons.equals("")&&strDeletedPersons!=null&&!strDeletedPersons.equals("[]")){
			
				deleteContactsDept.persons = parsePerson(deletes);//删除的person
			}
			results_all.deletes = deleteContactsDept;

			return results_all;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// person jiexifangfa
	private static ArrayList<Contact> parsePerson(JSONObject updates) throws JSONException {
		// Every key read below is required: getInt and getString throw JSONException when a key is
		// absent, and that aborts the whole parse rather than skipping the one record.
		JSONArray persons = updates.getJSONArray("persons");

		ArrayList<Contact> results_persons = new ArrayList<Contact>();
		for (int i = 0; i < persons.length(); i++) {
			Contact contact = new Contact();
			JSONObject perobj = persons.getJSONObject(i);
			
			contact.id = perobj.getInt("id");
			
			contact.dept_id_mdm = perobj.getString("dept_id_mdm");
			
			contact.update_time = perobj.getString("update_time");
			
			contact.first_name = perobj.getString("first_name");
			
			contact.last_name = perobj.getString("last_name");
			
			contact.gender = perobj.getInt("gender");
			
			contact.birthday = perobj.getString("birthday");
			
			contact.email = perobj.getString("email");
			
			contact.tel = perobj.getString("tel");
			
			contact.mobile = perobj.getString("mobile");
			
			contact.sign = perobj.getString("sign");
			
			contact.addr = perobj.getString("addr");
			
			contact.avatar = perobj.getString("avatar");
			
			contact.status = perobj.getInt("status");
			
			contact.dept_id = perobj.getInt("dept_id");
			
			contact.dept_name = perobj.getString("dept_name");
			
			contact.title_id = perobj.getString("title_id");
			
			contact.title = perobj.getString("title");
			
			contact.is_delete = perobj.getInt("is_delete");
			
			
			// org.json's getString returns a JSON null as the text 'null', so that text and the
			// empty string are both stored as an empty delete_time.
			String strDelIme = perobj.getString("delete_time");
			if(strDelIme!=null && !strDelIme.equals("") && !strDelIme.equals("null")){

				contact.delete_time = strDelIme;
			}else{
				contact.delete_time = "";
			}

			
			contact.additional_01 = perobj.getString("additional_01");
			contact.additional_02 = perobj.getString("additional_02");
			contact.additional_03 = perobj.getString("additional_03");
			contact.job_level = perobj.getInt("job_level");
			contact.avatar_big = perobj.getString("avatar_big");

			results_persons.add(contact);
		}

		return results_persons;
	}

	// dept jiexifangfa
	public static ArrayList<Dept> parseDept(JSONObject updates) throws JSONException {
		// Called with an updates block, a deletes block or a top-level object; in every case it
		// needs a depts array whose elements each have id, descript, is_delete and parent_id.
		JSONArray depts = updates.getJSONArray("depts");

		ArrayList<Dept> results_dept = new ArrayList<Dept>();
		for (int i = 0; i < depts.length(); i++) {
			Dept dept = new Dept();
			JSONObject deptObj = depts.getJSONObject(i);

			dept.id = deptObj.getInt("id");
			dept.descript = deptObj.getString("descript");
			dept.is_delete = deptObj.getInt("is_delete");

			dept.parent_id = deptObj.getInt("parent_id");
			results_dept.add(dept);
		}

		return results_dept;
	}
	
	
	public static ContactsJsonParseEntity getParseJson(String jsonInfoContacts){
		// The entity is created before parsing, but on any JSONException it is dropped and null is
		// returned.
		ContactsJsonParseEntity parseJson=new ContactsJsonParseEntity();
		try {
			JSONObject jsonAll = new JSONObject(jsonInfoContacts);
			String time = jsonAll.getString("time");
			parseJson.time=time;

			parseJson.depts=parseDept(jsonAll);
			parseJson.persons=parsePerson(jsonAll);

			return parseJson;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


}
