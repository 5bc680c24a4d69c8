/*
 * Serializable holder for a linked list of Department objects. The getter returns the same list
 * the setter stored, so both references see the same changes.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Department;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Departments implements Serializable {
	private static final long serialVersionUID = -6211123557575048650L;

	LinkedList<Department> departments;

	public List<Department> getDepartments() {
		return departments;
	}

	public void setDepartments(LinkedList<Department> departments) {
		this.departments = departments;
	}

}
