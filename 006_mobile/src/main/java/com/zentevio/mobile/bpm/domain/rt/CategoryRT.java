package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

/**
 * Reply of the category list: every category with its templates.
 */
public class CategoryRT extends JSONObjectAble {

	private List<Category> categories = null;

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
}
