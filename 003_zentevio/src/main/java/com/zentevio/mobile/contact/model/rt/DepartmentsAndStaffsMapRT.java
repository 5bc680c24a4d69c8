/*
 * Carries three values that are set and read independently: one Staff held as the company, a map
 * from Long keys to Staff lists, and a Department list, with nothing checking them against one
 * another.
 */
package com.zentevio.mobile.contact.model.rt;

import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;

import java.util.List;
import java.util.Map;

public class DepartmentsAndStaffsMapRT {
    private Staff company;
    /**
     * The getter and setter hand over this same map reference, so changes a caller makes to the
     * map show through this object.
     */
    private Map<Long, List<Staff>> departmentDirectStaffsMap;
    private List<Department> departments;

    public Staff getCompany() {
        return company;
    }

    public void setCompany(Staff company) {
        this.company = company;
    }

    public Map<Long, List<Staff>> getDepartmentDirectStaffsMap() {
        return departmentDirectStaffsMap;
    }

    public void setDepartmentDirectStaffsMap(Map<Long, List<Staff>> departmentDirectStaffsMap) {
        this.departmentDirectStaffsMap = departmentDirectStaffsMap;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }
}
