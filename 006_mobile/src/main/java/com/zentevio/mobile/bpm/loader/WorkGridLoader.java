/*
 * Loads work for one list type and groups it into a two-level grid of categories. Each category
 * carries its templates that have work, with per-template names, totals and unread counts. The
 * constructor bundle supplies the type, plus the app, open id and open type for open work.
 * loadInBackground picks the WorkModel call for that type, then genEntries builds each grid entry
 * through genCategoryGridItemEntry and the three map builders. A failed request yields a single
 * poison entry instead of data, and the unread and total counters set during a load are exposed
 * through the getters.
 */
package com.zentevio.mobile.bpm.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.CategoryGridItemEntry;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.rt.AbstractWorkRT;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;

public class WorkGridLoader extends AsyncTaskLoader<List<CategoryGridItemEntry>> {

    public static final String TAG = "WorkGridLoader";

    public static final Long POISON_OBJECT_ID = -999L;
    public static final String ARG_PAGER_TYPE = "pagerType";
    public static final String ARG_OPENWORK_APPID = "ARG_OPENWORK_APPID";
    public static final String ARG_OPENWORK_OPENID = "ARG_OPENWORK_OPENID";
    public static final String ARG_OPENWORK_OPENTYPE = "ARG_OPENWORK_OPENTYPE";

    /**
     * Static, so every instance shares it, and it holds the poison entry from the most recent
     * failed load.
     */
    private static CategoryGridItemEntry poisonObject = null;

    private BaseActivity context = null;
    private boolean firstIn = true;
    private int unReadCount = 0;
    private int totalCount = 0;
    /**
     * Stays "ALL" with the one-argument constructor; a bundle without ARG_PAGER_TYPE sets it to
     * null, which loadInBackground sends down its fallback branch.
     */
    private String type = "ALL";
    private Long appid = null;
    private Long openid = null;
    private String opentype = null;

    public WorkGridLoader(Context context) {
        super(context);
        // The cast means the loader must be built with a BaseActivity, otherwise construction
        // throws ClassCastException.
        this.context = (BaseActivity) context;
    }

    public WorkGridLoader(Context context, Bundle bundle) {
        this(context);
        if (bundle != null) {
            this.type = bundle.getString(ARG_PAGER_TYPE);
            // The check asks whether "OPENWORK" ends with the type, ignoring case, so an exact
            // "OPENWORK" passes; ids missing from the bundle read as 0.
            if (StringUtils.endsWithIgnoreCase("OPENWORK", this.type)) {
                this.appid = bundle.getLong(ARG_OPENWORK_APPID);
                this.openid = bundle.getLong(ARG_OPENWORK_OPENID);
                this.opentype = bundle.getString(ARG_OPENWORK_OPENTYPE);
            }
        }
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Lowers the count from the last load by one per call; the next load for type "ALL" overwrites
     * it.
     */
    public void decrOneUnReadCount() {
        unReadCount--;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public List<CategoryGridItemEntry> loadInBackground() {
        // Shown and hidden with the same tag around both the request and the grouping.
        BpmUtil.showLoadingAlert(context, "BpmWorkBodyFragment");

        Pager pager = new Pager();
        pager.setType(this.type);
        pager.setMode("TMPL");

        AbstractWorkRT t = null;
        boolean loadError = false;
        try {
            // Each named type maps to one WorkModel call; any other type, including null, falls
            // back to listWork with "ALL" while the pager keeps the original type.
            if ("ALL".equals(this.type)) {
                t = WorkModel.getInstance().listWork(this.type, null, "ALL", pager, null, false);
            } else if ("HDL".equals(this.type) || "BACK".equals(this.type) || "TERMINAL".equals(this.type) || "DRAFT".equals(this.type)) {
                t = WorkModel.getInstance().listStartWork(this.type, null, "ALL", pager, null, false);
            } else if ("PENDING".equals(this.type) || "HDLD".equals(this.type) || "SIGN".equals(this.type) || "SIGNED".equals(this.type)) {
                t = WorkModel.getInstance().listDealWork(this.type, null, "ALL", pager, null, false);
            } else if ("STATUS".equals(this.type)) {
                t = WorkModel.getInstance().srhStatusWork(this.type, null, "ALL", pager, null, false);
            } else if ("OPENWORK".equals(this.type)) {
                // Only this branch passes the open-work ids, read in the constructor because its
                // check accepts "OPENWORK".
                t = WorkModel.getInstance().listOpenWork(this.type, null, "ALL", pager, this.appid, this.openid, this.opentype, null, false);
            } else {
                t = WorkModel.getInstance().listWork("ALL", null, "ALL", pager, null, false);
            }
        } catch (ClientProtocolException e) {
            DebugUtil.logError(TAG, "loadInBackground: ClientProtocolException: " + e.getMessage());
            loadError = true;
        } catch (IOException e) {
            DebugUtil.logError(TAG, "loadInBackground: IOException: " + e.getMessage());
            loadError = true;
        } catch (Exception e) {
            DebugUtil.logError(TAG, "loadInBackground: Exception: " + e.getMessage());
            loadError = true;
        }

        // There are three outcomes: data builds the grid, a caught exception yields one poison
        // entry, and a response with no categories and no error yields an empty list.
        List<CategoryGridItemEntry> entries = new ArrayList<CategoryGridItemEntry>();
        if (t != null && t.getCategories() != null) {
            // The total comes from the response pager's quantity, not from the number of grid
            // entries.
            this.totalCount = t.getPager().getQty();
            entries.addAll(genEntries(t));
        } else {
            if (loadError) {
                // a single poison entry tells the consumer that loading failed
                poisonObject = new CategoryGridItemEntry();
                poisonObject.setPoison(true);
                entries.add(poisonObject);
            }
        }
        BpmUtil.hideLoadingAlert(context, "BpmWorkBodyFragment");
        return entries;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start loads, and only while the activity is not finishing; firstIn is
        // cleared either way, so later starts never fetch on their own.
        if (firstIn && !context.isFinishing()) {
            forceLoad();
        }
        firstIn = false;
    }

    @Override
    public void onCanceled(List<CategoryGridItemEntry> entries) {
        super.onCanceled(entries);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    public void deliverResult(List<CategoryGridItemEntry> entries) {
        super.deliverResult(entries);
    }

    /**
     * Children go under the parent whose catid equals their pcatid. A parent with no entry of its
     * own still appears, as a bare entry with id and name, if any child has one. For example
     * parent 1 with no counted templates and child 4 (pcatid 1) with template 7 counting 3 give a
     * bare entry 1 holding child 4. Parents with neither, orphan children and negative pcatids are
     * dropped.
     */
    private List<CategoryGridItemEntry> genEntries(final AbstractWorkRT t) {
        if ("ALL".equals(this.type)) {
            // The notify-work count stands for the unread total only on the "ALL" list.
            unReadCount = t.getNotifyWorks().size();
        }
        List<CategoryGridItemEntry> entries = new ArrayList<CategoryGridItemEntry>();
        List<Category> categories = t.getCategories();
        List<Category> parentCategories = new ArrayList<Category>();
        List<Category> childCategories = new ArrayList<Category>();
        for (Category category : categories) {
            if (category.getPcatid() == 0) {
                parentCategories.add(category);
            } else if (category.getPcatid() > 0) {
                childCategories.add(category);
            }
        }
        for (Category parentCategory : parentCategories) {
            List<CategoryGridItemEntry> childCategoryGridItemEntries = new ArrayList<CategoryGridItemEntry>();
            for (Category childCategory : childCategories) {
                if (childCategory.getPcatid().equals(parentCategory.getCatid())) {
                    CategoryGridItemEntry entry = genCategoryGridItemEntry(childCategory, t);
                    if (entry != null) {
                        childCategoryGridItemEntries.add(entry);
                    }
                }
            }
            CategoryGridItemEntry currentEntry = genCategoryGridItemEntry(parentCategory, t);
            if (currentEntry != null) {
                if (childCategoryGridItemEntries.size() > 0) {
                    currentEntry.setChildrenCategoryGridItemEntries(childCategoryGridItemEntries);
                }
                entries.add(currentEntry);
            } else {
                if (childCategoryGridItemEntries.size() > 0) {
                    currentEntry = new CategoryGridItemEntry();
                    currentEntry.setCategoryId(parentCategory.getCatid());
                    currentEntry.setParentCategoryId(parentCategory.getPcatid());
                    currentEntry.setCategoryName(parentCategory.getName());
                    currentEntry.setChildrenCategoryGridItemEntries(childCategoryGridItemEntries);
                    entries.add(currentEntry);
                }
            }
        }
        return entries;
    }

    /**
     * Returns null when no template of the category has a positive total. catetmplmap must hold a
     * list for the catid, since its size is read unchecked. Filtering removes ids from that list
     * itself, not a copy. For example templates [5, 6] with totals 5→2 and 6 absent become [5].
     */
    private CategoryGridItemEntry genCategoryGridItemEntry(Category category, final AbstractWorkRT t) {
        CategoryGridItemEntry entry = null;
        List<Long> tmplIdList = t.getCatetmplmap().get(category.getCatid());
        if (tmplIdList.size() > 0) {
            Map<Long, Integer> tmplIdToTotalCountMap = genTmplIdToTotalCount(tmplIdList, t);
            for (Iterator<Long> iterator = tmplIdList.iterator(); iterator.hasNext(); ) {
                Long tmplId = iterator.next();
                if (tmplIdToTotalCountMap.get(tmplId) <= 0) {
                    iterator.remove();
                }
            }

            if (tmplIdList.size() > 0) {
                entry = new CategoryGridItemEntry();
                entry.setCategoryId(category.getCatid());
                entry.setParentCategoryId(category.getPcatid());
                entry.setCategoryName(category.getName());
                entry.setTmplIdList(tmplIdList);
                entry.setTmplIdToName(genTmplIdToNameMap(entry.getTmplIdList(), t));
                // Recomputed on the filtered list so the entry's map holds only the kept ids.
                entry.setTmplIdToTotalCount(genTmplIdToTotalCount(entry.getTmplIdList(), t));
                entry.setTmplIdToUnreadCount(genTmplIdToUnReadCount(entry.getTmplIdList(), t));
            }
        }
        return entry;
    }

    private Map<Long, String> genTmplIdToNameMap(List<Long> tmplIdList, final AbstractWorkRT t) {
        Map<Long, String> tmplIdToNameMap = new HashMap<Long, String>();
        Map<Long, String> tmplIdToNameMapRt = t.getTmplnamemap();
        for (Long tmplId : tmplIdList) {
            // A template with no name in tmplnamemap gets a null value.
            tmplIdToNameMap.put(tmplId, tmplIdToNameMapRt.get(tmplId));
        }
        return tmplIdToNameMap;
    }

    private Map<Long, Integer> genTmplIdToTotalCount(List<Long> tmplIdList, final AbstractWorkRT t) {
        Map<Long, Integer> tmplIdToTotalCount = new HashMap<Long, Integer>();
        Pager.PagerTmp pagerTmp = t.getTmplpagers();
        List<Pager.GroupCountTmp> groupCounts = pagerTmp.getResult().getGroupCounts();
        // One probe is reused for every id, so a match in indexOf relies on GroupCountTmp.equals
        // comparing the name set here; ids without a group count map to 0.
        Pager.GroupCountTmp tmpGC = new Pager.GroupCountTmp();
        for (Long tmplId : tmplIdList) {
            tmpGC.setName(tmplId);
            int index = groupCounts.indexOf(tmpGC);
            if (-1 != index) {
                tmplIdToTotalCount.put(tmplId, groupCounts.get(index).getNumFound());
            } else {
                tmplIdToTotalCount.put(tmplId, 0);
            }
        }
        return tmplIdToTotalCount;
    }

    /**
     * Every listed template starts at 0, then each notifyWorks value counts as a template id and
     * adds one when listed; others are ignored. For example values 5, 5 and 9 over templates [5,
     * 6] give 5→2 and 6→0.
     */
    private Map<Long, Integer> genTmplIdToUnReadCount(List<Long> tmplIdList, final AbstractWorkRT t) {
        Map<Long, Integer> tmplIdToUnReadCount = new HashMap<Long, Integer>();
        for (Iterator<Long> iterator = tmplIdList.iterator(); iterator.hasNext(); ) {
            Long tmplId = iterator.next();
            tmplIdToUnReadCount.put(tmplId, 0);
        }
        Map<Long, Long> notifyWorks = t.getNotifyWorks();
        Collection<Long> valueSet = notifyWorks.values();
        for (Iterator<Long> iterator = valueSet.iterator(); iterator.hasNext(); ) {
            Long tmplId = iterator.next();
            Integer unReadCount = tmplIdToUnReadCount.get(tmplId);
            if (unReadCount != null) {
                tmplIdToUnReadCount.put(tmplId, unReadCount.intValue() + 1);
            }
        }
        return tmplIdToUnReadCount;
    }
}
