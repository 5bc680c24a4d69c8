/*
 * Holds one province as a bean: its id, name and the list of cities under it.
 */
package com.zentevio.mobile.contact.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A province of the address list with its cities.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	/**
	 * Stored and returned by reference, so changes to the returned list show in this province;
	 * null until set.
	 */
	private List<City> cities;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

}
