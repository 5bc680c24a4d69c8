/*
 * Implements AbstractWorkRT for WorkDocument results: every abstract getter returns a field filled
 * by the matching setter, and getWorks narrows the return type to List<WorkDocument>. It adds an
 * openworks list of WorkDocumentOpen that the base type does not declare, so callers must hold a
 * WorkDocumentRT to reach it. All fields start null and each getter hands back the stored
 * reference as it was set, so a caller sees null for anything not yet populated.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkAction;
import com.zentevio.mobile.bpm.domain.WorkDocument;
import com.zentevio.mobile.bpm.domain.WorkDocumentOpen;

import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class WorkDocumentRT extends AbstractWorkRT {
	/**
	 * This is the only field without an explicit null initializer, but as an object field it still
	 * defaults to null.
	 */
	private List<WorkDocumentOpen> openworks;
	public List<WorkAction> getActions() {
		return actions;
	}

	public void setActions(List<WorkAction> actions) {
		this.actions = actions;
	}


	private List<WorkAction> actions = null;
	private Tmpl tmpl = null;
	private Work work = null;
	private List<Integer> showorder = null;
	private Pager pager = null;
	/**
	 * Typed as List<WorkDocument>, which meets the base getter's List<? extends AbstractWork>
	 * return type through a covariant override.
	 */
	private List<WorkDocument> works = null;
	private Map<Long, String> tmplnamemap = null;
	private Map<Long,List<Long>> catetmplmap = null;
	private Pager.PagerTmp tmplpagers = null;
	private List<Category> categories = null;
	private Map<Long, Long> notifyWorks = null;

	public Tmpl getTmpl() {
		return tmpl;
	}

	public void setTmpl(Tmpl tmpl) {
		this.tmpl = tmpl;
	}

	public Work getWork() {
		return work;
	}

	public void setWork(Work work) {
		this.work = work;
	}

	public List<Integer> getShoworder() {
		return showorder;
	}

	public void setShoworder(List<Integer> showorder) {
		this.showorder = showorder;
	}

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}

	public List<WorkDocument> getWorks() {
		return works;
	}

	public void setWorks(List<WorkDocument> works) {
		this.works = works;
	}

	public Map<Long, String> getTmplnamemap() {
		return tmplnamemap;
	}

	public void setTmplnamemap(Map<Long, String> tmplnamemap) {
		this.tmplnamemap = tmplnamemap;
	}

	public Map<Long,List<Long>> getCatetmplmap() {
		return catetmplmap;
	}

	public void setCatetmplmap(Map<Long, List<Long>> catetmplmap) {
		this.catetmplmap = catetmplmap;
	}

	public Pager.PagerTmp getTmplpagers() {
		return tmplpagers;
	}

	public void setTmplpagers(Pager.PagerTmp tmplpagers) {
		this.tmplpagers = tmplpagers;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}





	public Map<Long, Long> getNotifyWorks() {
		return notifyWorks;
	}

	public void setNotifyWorks(Map<Long, Long> notifyWorks) {
		this.notifyWorks = notifyWorks;
	}

	/**
	 * This getter is not part of AbstractWorkRT and can be reached only through this class.
	 */
	public List<WorkDocumentOpen> getOpenworks() {
		return openworks;
	}

	public void setOpenworks(List<WorkDocumentOpen> openworks) {
		this.openworks = openworks;
	}

}
