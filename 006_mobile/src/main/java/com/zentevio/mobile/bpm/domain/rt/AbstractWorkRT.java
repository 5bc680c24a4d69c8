/*
 * Declares the read side shared by WorkRT and WorkDocumentRT, so code holding an AbstractWorkRT
 * can read actions, categories, paging, Tmpl data and notification maps without knowing which
 * concrete result it has. It extends JSONObjectAble and declares only abstract getters; each
 * subclass stores the values in its own fields and provides its own setters.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.AbstractWork;
import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkAction;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;
import java.util.Map;

public abstract class AbstractWorkRT extends JSONObjectAble {
	public abstract List<WorkAction> getActions();
	public abstract List<Category> getCategories();
	public abstract Map<Long,List<Long>> getCatetmplmap();
	public abstract Map<Long, Long> getNotifyWorks();
	public abstract Pager getPager();
	public abstract List<Integer> getShoworder() ;
	public abstract Tmpl getTmpl();
	public abstract Map<Long,String> getTmplnamemap();
	public abstract Pager.PagerTmp getTmplpagers();
	public abstract Work getWork();
	public abstract List<? extends AbstractWork> getWorks(); // WorkRT <Work>, WorkDocumentRT <WorkDocument>
}
