/*
 * Loads and saves milestones on the server and caches each project's milestone list in memory,
 * keyed by project id. A single shared instance comes from getInstance. listMileStone answers from
 * the cache when it can; otherwise it posts a request whose callback caches the result before
 * passing it on. saveMileStone posts the edit and caches the list the server returns in its place.
 * refreshMilestone drops one project's entry and destroyModel drops the instance, so later calls
 * go back to the server.
 */
package com.zentevio.mobile.epms.milestone;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MileStoneModel extends BaseModel {
    private static MileStoneModel instance                          = null;
    /**
     * Maps a project id to its last fetched list; a null value counts as a miss in listMileStone.
     */
    public Map<Long, List<Milestone>> milestonesMap = new HashMap<Long, List<Milestone>>();

    /**
     * With the entry gone, the next listMileStone for this project requests the server.
     */
    public void refreshMilestone(long pId){
        milestonesMap.remove(pId);
    }

    public void listMileStone(final long pId,final long pCreatorUid, final OnFetchListener fetchLsn) {
        //获取里程碑列表
        if (milestonesMap.get(pId) != null) {
            // On a hit the listener is called before this method returns, with the cached list
            // itself.
            fetchLsn.onFetch(PostType.LOAD_MILESTONE.ordinal(), milestonesMap.get(pId));
        } else {
            OnFetchListener fonFetch = new OnFetchListener() {
                @Override
                public void onFetch(int posttype, Object obj) {
                    // If the response has no root, null is cached, so the next call requests
                    // again, and the listener gets an empty list.
                    List<Milestone> milestones = ((ListProjectAllMilestone)obj).root;
                    milestonesMap.put(pId, milestones);
                    fetchLsn.onFetch(PostType.LOAD_MILESTONE.ordinal(), milestones != null ? milestones : new ArrayList<Milestone>());
                }


                // Errors are passed on to the caller's listener and nothing is cached.
                @Override
                public void ohterErr(int httpCode, Exception e) {
                    fetchLsn.ohterErr(httpCode, e);
                }

                @Override
                public void statusCodeErr(ZentevioRestapiRes ret) {
                    fetchLsn.statusCodeErr(ret);
                }
            };

            List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
            fetches.add(fonFetch);
            // Request and result share the LOAD_MILESTONE ordinal; the response is typed through
            // EpmsRestapiRes as a ListProjectAllMilestone, which the callback above casts to.
            String url = EpmsConstants.HOST + "listProjectAllMilestone";
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("pId", pId);
            parameters.put("pCreatorUid",pCreatorUid);
            HcFactory.getGlobalHc().postAsyn(PostType.LOAD_MILESTONE.ordinal(),
                    url,
                    parameters,
                    new TypeToken<EpmsRestapiRes<ListProjectAllMilestone>>(){},
                    fetches);
            }
    }

    public void saveMileStone(Long milestoneId,final Project project,
                              String name,String time, final OnFetchListener fetchLsn){
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                List<Milestone> milestones = ((ListProjectAllMilestone)obj).root;
                // The list returned by save replaces the project's cache entry; unlike
                // listMileStone, a null root is cached and passed on as null, and the listener
                // sees the SAVE_MILESTONE ordinal.
                milestonesMap.put(project.getId(), milestones);
                fetchLsn.onFetch(PostType.SAVE_MILESTONE.ordinal(), milestones);
            }


            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };

        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = EpmsConstants.HOST + "saveOrUpdateMilestone";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("pId",project.getId());
        parameters.put("pCreatorUid",project.getpCreatorUid());
        parameters.put("msName",name);
        // name and time are sent as given; status false and color_01 go with every save, and
        // milestoneId is passed even when null.
        parameters.put("newMilestoneDate",time);
        parameters.put("status",false);
        parameters.put("color", "color_01");
        parameters.put("milestoneId", milestoneId);
        HcFactory.getGlobalHc().postAsyn(PostType.SAVE_MILESTONE.ordinal(),
                url,
                parameters,
                new TypeToken<EpmsRestapiRes<ListProjectAllMilestone>>() {
                },
                fetches);
    }

    @Override
    public void destroyModel() {
        // Drops only the reference; the next getInstance builds a fresh model with an empty cache.
        instance = null;
    }

    /**
     * synchronized so concurrent first calls create a single instance.
     */
    public synchronized static MileStoneModel getInstance() {
        if (instance == null) {
            instance = new MileStoneModel();
        }
        return instance;
    }
}
