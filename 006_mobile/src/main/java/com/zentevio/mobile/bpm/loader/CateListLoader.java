/*
 * Fetches the category list on a loader background thread and regroups the flat list into
 * top-level categories that hold their direct children. loadInBackground stores the raw list in
 * the BpmModel cache and then passes it to dealWithCategories. A protocol or I/O error is logged
 * and gives an empty list, and the cache is left untouched. Every start forces a fresh load, and
 * stopping or resetting cancels one in flight.
 */
package com.zentevio.mobile.bpm.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.rt.CategoryRT;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.CateModel;
import com.zentevio.mobile.bpm.util.DebugUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class CateListLoader extends AsyncTaskLoader<List<Category>> {

    private static final String TAG = "CateListLoader";

    public CateListLoader(Context context) {
        super(context);
    }

    @Override
    public List<Category> loadInBackground() {
        DebugUtil.logDebug(TAG, "loadInBackground()");
        CategoryRT t = null;
        try {
            t = CateModel.getInstance().listCateTmpl(null, false);
        } catch (ClientProtocolException e) {
            DebugUtil.logError(TAG, "loadInBackground: ClientProtocolException: " + e.getMessage());
        } catch (IOException e) {
            DebugUtil.logError(TAG, "loadInBackground: IOException: " + e.getMessage());
        }

        DebugUtil.logDebug(TAG, "loadInBackground: Result : " + (t != null ? t.toJSONObject().toString() : t));

        // Stays empty when the request failed or the response had no categories, so this method
        // never returns null.
        List<Category> entries = new ArrayList<Category>();
        if (t != null && t.getCategories() != null) {
            BpmModel.getInstance().setCateListRtCache(t.getCategories());
            entries = dealWithCategories(t.getCategories());
        }
        return entries;
    }

    @Override
    protected void onStartLoading() {
        DebugUtil.logInfo(TAG, "onStartLoading");
        // Loads again on every start, because the loader keeps no earlier result to deliver
        // instead.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        DebugUtil.logInfo(TAG, "onStopLoading");
        cancelLoad();
    }

    @Override
    public void onCanceled(List<Category> entries) {
        DebugUtil.logInfo(TAG, "onCanceled");
        super.onCanceled(entries);
    }

    @Override
    protected void onReset() {
        DebugUtil.logInfo(TAG, "onReset");
        super.onReset();
        onStopLoading();
    }

    /**
     * Categories with pcatid 0 become top-level entries, and those with a positive pcatid go under
     * their parent. All others are dropped, as are children whose parent is absent. For example
     * catids 1 (pcatid 0), 4 (pcatid 1) and 9 (pcatid 3) yield one entry, 1, holding child 4.
     */
    private List<Category> dealWithCategories(List<Category> categories) {
        List<Category> parentCategories = new ArrayList<Category>();
        List<Category> childCategories = new ArrayList<Category>();
        for (Category category : categories) {
            if (category.getPcatid() == 0) {
                parentCategories.add(category);
            } else if (category.getPcatid() > 0) {
                childCategories.add(category);
            }
        }
        if (childCategories.size() > 0) {
            for (Category childCategory : childCategories) {
                Category categoryTmp = new Category();
                categoryTmp.setCatid(childCategory.getPcatid());
                // The probe carries only the catid, so finding the parent relies on
                // Category.equals matching on that id.
                int index = parentCategories.indexOf(categoryTmp);
                if (-1 != index) {
                    Category parentCategory = parentCategories.get(index);
                    // The list and its flag are set on the first child found for this parent, and
                    // later children are appended to it.
                    if (parentCategory.getChildrenCategories() == null) {
                        parentCategory.setChildrenCategories(new ArrayList<Category>());
                        parentCategory.setChildrenCategoriesExisted(true);
                    }
                    parentCategory.getChildrenCategories().add(childCategory);
                }
            }
        }
        return parentCategories;
    }
}
