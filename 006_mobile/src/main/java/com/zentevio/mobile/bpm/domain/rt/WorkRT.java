/*
 * Implements AbstractWorkRT for Work results, storing each value the abstract getters return in
 * its own field with a matching setter. getWorks narrows the return to List<Work>, so code using
 * WorkRT directly gets Work items without casts. Unlike WorkDocumentRT it has no openworks list;
 * every field starts null and the getters return the stored references as they were set.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkAction;

import java.util.List;
import java.util.Map;

public class WorkRT extends AbstractWorkRT {
	private Pager pager = null;
	private List<WorkAction> actions = null;
	private Tmpl tmpl = null;
	/**
	 * A single Work kept apart from the works list; the two are set independently and nothing
	 * keeps them consistent.
	 */
	private Work work = null;
	private List<Integer> showorder = null;
	/**
	 * Element type Work narrows the base List<? extends AbstractWork> contract, and setWorks
	 * accepts only List<Work>, so a list of other AbstractWork types cannot be stored here.
	 */
	private List<Work> works = null;
	private Map<Long, String> tmplnamemap = null;
	private Map<Long,List<Long>> catetmplmap = null;
	private Pager.PagerTmp tmplpagers = null;
	private List<Category> categories = null;
	private Map<Long, Long> notifyWorks = null;

	public List<WorkAction> getActions() {
		return actions;
	}

	public void setActions(List<WorkAction> actions) {
		this.actions = actions;
	}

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

	public List<Work> getWorks() {
		return works;
	}

	public void setWorks(List<Work> works) {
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

}
