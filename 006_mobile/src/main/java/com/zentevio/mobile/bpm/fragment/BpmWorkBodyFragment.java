/*
 * Shows one tab of workflow items, either as a paged flat list or as category rows of template
 * tiles, and keeps the hosting activity's tab counters up to date. The display type comes from the
 * appointed-type argument when one is given; otherwise it comes from the shared
 * ResourceConfig.WORK_DISPLAY_TYPE, which a local broadcast can change while the fragment is
 * alive. Views and arguments are prepared in onCreateView. onActivityCreated then registers the
 * switch receiver, binds the matching adapter to the single ListView and starts loader 0 (list) or
 * loader 1 (grid). Every later reload goes through that loader's onContentChanged, and its
 * callbacks store the result, stop the pull-down spinner and, only while resumed, choose between
 * the data view and the no-result view. List paging works through the loader's loadMore flag: it
 * is set before a reload and cleared once the load finishes.
 */
package com.zentevio.mobile.bpm.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmCateActivity;
import com.zentevio.mobile.bpm.activity.BpmTmplWorkListActivity;
import com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity;
import com.zentevio.mobile.bpm.domain.CategoryGridItemEntry;
import com.zentevio.mobile.bpm.domain.TmplGridItemEntry;
import com.zentevio.mobile.bpm.domain.WorkListItemEntry;
import com.zentevio.mobile.bpm.loader.WorkGridLoader;
import com.zentevio.mobile.bpm.loader.WorkListLoader;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.library.component.PullDownRefreshView;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程列表。
 * 
 */
public class BpmWorkBodyFragment extends BaseBpmFragment implements View.OnClickListener
{
    /**
     * log tag
     */
    public static final String TAG = "BpmWorkBodyFragment";

    /**
     * 切换显示类型的广播标记
     */
    public static final String ACTION_SWITCH_DISPLAY_TYPE = "ACTION_SWITCH_DISPLAY_TYPE";

    /**
     * 广播 intent extra 中 显示类型的key
     */
    public static final String STRING_EXTRA_OF_DISPLAY_TYPE = "STRING_EXTRA_OF_DISPLAY_TYPE";

    /**
     * fragment arguments - pager type(不是显示类型,为Tab中的数据列表分类)
     */
    public static final String ARG_PAGER_TYPE = "type";

    /**
     * fragment arguments - 禁用抽屉菜单
     */
    public static final String ARG_DISABLE_DRAWER = "disableDrawer";

    /**
     * fragment arguments - 指定的显示类型，设置后不允许切换显示类型
     */
    public static final String ARG_APPOINTED_DISPLAY_TYPE = "appointedDisplayType";

    /**
     * Template id argument, read with getLong, so it becomes 0 when the key is missing. It is
     * passed on to the list loader only.
     */
    public static final String ARG_TMPL_ID = "tmplId";

    /**
     * fragment arguments - 访问开放工作时才设置，AppId
     */
    public static final String ARG_OPENWORK_APPID = "ARG_OPENWORK_APPID";
    /**
     * fragment arguments - 访问开放工作时才设置，openId
     */
    public static final String ARG_OPENWORK_OPENID = "ARG_OPENWORK_OPENID";
    /**
     * fragment arguments - 访问开放工作时才设置，openType
     */
    public static final String ARG_OPENWORK_OPENTYPE = "ARG_OPENWORK_OPENTYPE";

    /**
     * 更新TAB未读个数
     */
    public interface UnReadCountNotifier
    {
        /**
         * Called with the loader's unread count, only for the "ALL" tab, from onResume and from
         * either load-finished callback, when the host activity implements this interface.
         */
        public void notify(int count);
    }

    /**
     * 更新TAB中待我处理的数量计数
     */
    public interface WaitForMeOfHandlingCountNotifier
    {
        /**
         * Called with the loader's total count after a non-empty, non-failed load on the "PENDING"
         * tab.
         */
        public void notify(int count);
    }

    /**
     * 更新TAB中待我会签的数量计数
     */
    public interface WaitForMeOfCountersignCountNotifier
    {
        /**
         * Called with the loader's total count after a non-empty, non-failed load on the "SIGN"
         * tab.
         */
        public void notify(int count);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // --------------------------- 全局变量 ----------------------------
    /**
     * 所在的activity
     */
    private BaseActivity parentActivity = null;

    /**
     * 切换显示类型的广播接收器
     */
    private BroadcastReceiver receiver = null;

    /**
     * Stored by onCreateView so that initComponents can inflate the root layout without taking a
     * parameter.
     */
    private LayoutInflater inflater = null;

    // --------------------------- 基础组件 ----------------------------
    /** fragment根View */
    private FrameLayout parentLayout = null;
    /** 列表ListView视图 */
    private ListView listView = null;

    /** 没有流程待显示时的View，替代listView显示在parentLayout */
    private View noResultView = null;

    /**
     * Wraps the list. finishRefreshing is called on it after every load, and it is hidden whenever
     * the no-result view is shown.
     */
    private PullDownRefreshView pullDownRefreshView = null;

    // --------------------------- 列表模式属性 ----------------------------
    /** 列表数据加载器 */
    private WorkListLoader workListLoader = null;
    /** list适配器 */
    private WorkListAdapter listAdapter = null;
    /** 结果 */
    private List<WorkListItemEntry> listResult = new ArrayList<WorkListItemEntry>();

    // --------------------------- 表格模式属性 ----------------------------
    /** 表格数据加载器 */
    private WorkGridLoader workGridLoader = null;
    /** grid适配器 */
    private WorkGridAdapter gridAdapter = null;
    /** 结果 */
    private List<CategoryGridItemEntry> gridResult = new ArrayList<CategoryGridItemEntry>();

    // --------------------------- 状态维持 ----------------------------
    /** 是否允许切换显示类型(默认可用) */
    private boolean switchTypeEnable = true;
    /** 标识是哪个页签 */
    private String type = "ALL";
    /** 流程类型（列表/表格） */
    private String appointedDisplayType = null;
    /** 模板id */
    private Long tmplId = null;

    // --------------------------- Constructor and override ----------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflater must be stored before initComponents runs, because that method reads the
        // field.
        this.inflater = inflater;
        return initComponents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The activity has to be captured first: the receiver registration, the adapters and the
        // loaders below all use it as their Context.
        parentActivity = (BaseActivity) getActivity();

        initBroadcastReceiver();

        // The adapter is bound before the loader starts so the first onLoadFinished has a bound
        // adapter to fill. refresh then calls initAdapter again and, if initLoader already created
        // the loader, reloads it through onContentChanged instead of initialising it a second
        // time.
        initAdapter();
        initLoaderCallbacks();         // 视图数据交给 loader 加载
        refresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only the "ALL" tab reports an unread count. If both loader fields are set, the list
        // loader's count wins.
        if ("ALL".equals(type) && parentActivity instanceof UnReadCountNotifier)
        {
            if (workListLoader != null)
            {
                // 同时更新TAB未读个数
                ((UnReadCountNotifier) parentActivity).notify(workListLoader.getUnReadCount());
            }
            else if (workGridLoader != null)
            {
                // 同时更新TAB未读个数
                ((UnReadCountNotifier) parentActivity).notify(workGridLoader.getUnReadCount());
            }
        }
        // A pushed REFRESH arrived while this list was in the background
        if (parentActivity.isRefreshNeeded())
        {
            // The host activity holds the refresh flag. It is cleared only after the reload has
            // been requested.
            reloadData();
            parentActivity.setNeedRefresh(false);
        }
    }

    @Override
    public void onDestroy()
    {
        // The receiver exists only when switching is allowed (see initBroadcastReceiver), so
        // fragments with an appointed type skip unregistering.
        if(receiver != null)             // 减少泄露
        {
            LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Only the publish button inside the no-result view is routed here. Its listener is
        // attached only when the "ALL" tab loads an empty result.
        switch (v.getId())
        {
            case R.id.bpmWorkListFragPublishBtn:    // 点击发布流程按钮
            {
                // >>>> 跳转至发布流程页面
                IGcontext.ProcParam p = new IGcontext.ProcParam(BpmCateActivity.class.getName(), null, null, null);
                gapiSendMsgToProc(p);
                break;
            }
        }
    }

    // --------------------------- public ----------------------------

    /**
     * 重新取数据
     */
    public void reloadData()
    {
        // The display type is resolved the same way in reloadData, initAdapter,
        // initLoaderCallbacks and refresh: the appointed type when switching is disabled,
        // otherwise the shared config value.
        String displayType;
        if (!switchTypeEnable)   // 不是所有显示类型都允许，限定到某一类型
        {
            displayType = appointedDisplayType;
        }
        else
        {
            displayType = ResourceConfig.WORK_DISPLAY_TYPE;
        }
        // Only "TMPL" and "LIST" are recognised; any other value requests no reload. This relies
        // on initLoaderCallbacks having already created the loader for that type.
        // Loader.onContentChanged forces a load when the loader is started and otherwise marks its
        // content as changed.
        if ("TMPL".equals(displayType))
        {
            workGridLoader.onContentChanged();
        }
        else if ("LIST".equals(displayType))
        {
            workListLoader.onContentChanged();
        }
    }

    // --------------------------- private ----------------------------
    private View initComponents()
    {
        // The layout is inflated with no parent. The FrameLayout becomes the fragment's root view
        // and is returned from onCreateView.
        parentLayout = (FrameLayout) inflater.inflate(R.layout.l_bpm_work_list_content, null);
        pullDownRefreshView = (PullDownRefreshView) parentLayout.findViewById(R.id.pullDownRefreshView);

        // 初始化列表
        listView = (ListView) parentLayout.findViewById(R.id.bpmWorkListFragListView);
        // 加载没有流程时显示的视图，与listView是互斥的存在
        noResultView = parentLayout.findViewById(R.id.bpmWorkListFragNoResult);
        // Arguments are read here, before any adapter or loader is set up, because every
        // display-type decision depends on them. The default "ALL" survives only when there are no
        // arguments at all; with arguments but no pager type, getString makes type null.
        if (getArguments() != null)
        {
            type = getArguments().getString(ARG_PAGER_TYPE);
            appointedDisplayType = getArguments().getString(ARG_APPOINTED_DISPLAY_TYPE);
            // Bundle.getLong returns 0 for a missing key, so with arguments present tmplId is 0L
            // rather than null.
            tmplId = getArguments().getLong(ARG_TMPL_ID);
        }

        // 不为null有限定了显示类型则不能切换显示类型
        if (appointedDisplayType != null)
        {
            // An appointed type pins the display type for this fragment's lifetime. It also means
            // no switch receiver is registered.
            switchTypeEnable = false;
        }

        if (pullDownRefreshView != null)
        {
            pullDownRefreshView.setOnRefreshListener(new PullDownRefreshView.PullToRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    DebugUtil.logDebug(TAG, "pull down listView to get new data");

                    // The reload is posted to the view's queue rather than run inside the refresh
                    // callback.
                    pullDownRefreshView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Resetting loadMore in list mode makes the pulled reload replace the
                            // list instead of appending a page to it.
                            if ("LIST".equals(switchTypeEnable ? ResourceConfig.WORK_DISPLAY_TYPE : appointedDisplayType))
                            {
                                workListLoader.setLoadMore(false);
                            }
                            reloadData();

                            // A pull-down reload covers any pending pushed refresh, so the
                            // activity flag is cleared here as well.
                            parentActivity.setNeedRefresh(false); // 取给数据后将 needRefresh 置为false
                        }
                    });
                }
            }, 1);
        }

        if (listView != null)
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                // --------------------------- callback ----------------------------
                @Override
                public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
                {
                    // The clicked entry is read back from the adapter view at that position and
                    // passed to fallToWorkDetail for navigation.
                    WorkListItemEntry workEntry = (WorkListItemEntry) parentView.getItemAtPosition(position);
                    // 流程未读状态去掉附件夹
                    fallToWorkDetail(workEntry);
                    // The clip on the tapped row is hidden at once instead of waiting for the next
                    // getView.
                    ImageView readClip = (ImageView) view.findViewById(R.id.bpmListItemClip);
                    readClip.setVisibility(View.GONE);
                    // The count is decremented only for an entry that was unread. Because
                    // setRead(true) follows, a second tap on the same row does not decrement
                    // again. Both loaders are decremented when both exist.
                    if (!workEntry.isRead())
                    {
                        // 减少列表unreadCount计数，这里直接减即可
                        if (workListLoader != null)
                        {
                            workListLoader.decrOneUnReadCount();
                        }
                        if (workGridLoader != null)
                        {
                            workGridLoader.decrOneUnReadCount();
                        }
                    }
                    // Marking the entry read makes later getView calls hide its clip.
                    workEntry.setRead(true);        // 未读状态取消
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Example: with 20 rows, a last visible position of 19 equals 20 - 1, so
                    // stopping there triggers the check. Stopping with only row 18 visible does
                    // not.
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    int totalCount = view.getCount();
                    // 滚到底且在底部时才触发
                    if (scrollState == SCROLL_STATE_IDLE && lastVisiblePosition == totalCount - 1)
                    {
                        // 如果是列表且已经加载完，就不加载了
                        if ("LIST".equals(switchTypeEnable ? ResourceConfig.WORK_DISPLAY_TYPE : appointedDisplayType))
                        {
                            // Example: with 20 loaded out of a total of 45, loadMore is set and a
                            // page is requested. At 45 of 45, nothing happens.
                            if (workListLoader.getLoadedCount() < workListLoader.getTotalCount())
                            {
                                // The flag tells onLoadFinished to append the incoming page to
                                // listResult instead of replacing it.
                                workListLoader.setLoadMore(true);
                                // 滚到底且在底部时才触发
                                reloadData();
                            }
                        }
                    }
                }

                // Paging is decided only when scrolling settles, so this callback does nothing.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            });
        }

        return parentLayout;
    }

    /** 初始化广播接收器 */
    private void initBroadcastReceiver()
    {
        // Display switching is available only when no type was appointed.
        if (switchTypeEnable)
        {
            final IntentFilter intentFilter = new IntentFilter(ACTION_SWITCH_DISPLAY_TYPE);
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // An empty or missing extra is ignored.
                    if (ACTION_SWITCH_DISPLAY_TYPE.equals(intent.getAction()))
                    {
                        String currentDisplayType = intent.getStringExtra(STRING_EXTRA_OF_DISPLAY_TYPE);
                        if (!TextUtils.isEmpty(currentDisplayType))
                        {
                            // The new value is written to the shared static config, so any other
                            // code reading it also sees the switch. refresh then rebinds the
                            // adapter and loads data for the new type.
                            ResourceConfig.WORK_DISPLAY_TYPE = currentDisplayType;
                            refresh();
                        }
                    }
                }
            };
            // LocalBroadcastManager delivers only broadcasts sent within this process. onDestroy
            // unregisters the receiver.
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * One ListView hosts either adapter. Each adapter is created lazily and kept in its field, so
     * switching back reuses the same instance and its current items. For an unrecognised type, the
     * bound adapter is left unchanged.
     */
    private void initAdapter()
    {
        String displayType;
        if (!switchTypeEnable)   // 不是所有显示类型都允许，限定到某一类型
        {
            displayType = appointedDisplayType;
        }
        else
        {
            displayType = ResourceConfig.WORK_DISPLAY_TYPE;
        }
        // 初始化列表或表格适配器。
        if ("TMPL".equals(displayType))
        {
            if (gridAdapter == null)
            {
                gridAdapter = new WorkGridAdapter(parentActivity);
            }
            listView.setAdapter(gridAdapter);
        }
        else if ("LIST".equals(displayType))
        {
            if (listAdapter == null)
            {
                listAdapter = new WorkListAdapter(parentActivity);
            }
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * 初始化loader callback
     */
    private void initLoaderCallbacks()
    {
        String displayType;
        if (!switchTypeEnable)   // 不是所有显示类型都允许，限定到某一类型
        {
            displayType = appointedDisplayType;
        }
        else
        {
            displayType = ResourceConfig.WORK_DISPLAY_TYPE;
        }
        // The bundle goes to the loader constructor through onCreateLoader. It carries the
        // "pagerType" key, plus "tmplId" in list mode and the open-work keys for the open-work
        // tab.
        Bundle param = new Bundle();
        // 初始化【列表】callback
        if ("LIST".equals(displayType))
        {
            param.putString("pagerType", type);
            if (tmplId != null)
            {
                param.putLong("tmplId", tmplId);
            }
            // 访问开放工作
            if (StringUtils.endsWithIgnoreCase("OPENWORK", type))
            {
                param.putLong(ARG_OPENWORK_APPID, getArguments().getLong(ARG_OPENWORK_APPID));
                param.putLong(ARG_OPENWORK_OPENID, getArguments().getLong(ARG_OPENWORK_OPENID));
                param.putString(ARG_OPENWORK_OPENTYPE, getArguments().getString(ARG_OPENWORK_OPENTYPE));
            }
            // Loader id 0 is the list and id 1 is the grid. LoaderManager.initLoader reuses an
            // existing loader with the same id and does not call onCreateLoader again.
            getLoaderManager().initLoader(0, param, new ListLoaderCallbacks());
        }
        else if ("TMPL".equals(displayType))
        {
            param.putString("pagerType", type);
            // 访问开放工作
            if (StringUtils.endsWithIgnoreCase("OPENWORK", type))
            {
                param.putLong(ARG_OPENWORK_APPID, getArguments().getLong(ARG_OPENWORK_APPID));
                param.putLong(ARG_OPENWORK_OPENID, getArguments().getLong(ARG_OPENWORK_OPENID));
                param.putString(ARG_OPENWORK_OPENTYPE, getArguments().getString(ARG_OPENWORK_OPENTYPE));
            }
            // 初始化【表格】callback
            getLoaderManager().initLoader(1, param, new GridLoaderCallbacks());
        }
    }

    /**
     * 刷新视图，显示类型切换时也会调用
     */
    private void refresh()
    {
        // Called from onActivityCreated and from the switch receiver. Checking the loader field
        // tells whether this type's loader has been created yet: if not, it is created; otherwise
        // the existing one reloads.
        String displayType;
        if (!switchTypeEnable)   // 不是所有显示类型都允许，限定到某一类型
        {
            displayType = appointedDisplayType;
        }
        else
        {
            displayType = ResourceConfig.WORK_DISPLAY_TYPE;
        }
        // 如果属于列表显示
        if ("LIST".equals(displayType))
        {
            initAdapter();
            if (workListLoader == null)
            {
                initLoaderCallbacks();
            }
            else
            {
                reloadData();
            }
        }
        else if ("TMPL".equals(displayType))
        {
            initAdapter();
            if (workGridLoader == null)
            {
                initLoaderCallbacks();
            }
            else
            {
                reloadData();
            }
        }
    }

    private void fallToWorkDetail(WorkListItemEntry workEntry)
    {
        // Entries with a workId below 1 are ignored silently.
        if ((workEntry.getWorkId() >= 1L))
        {
            // 如果是撤回流程,且不是本人发布的,无需跳转至详细页面
            if ("CANCEL".equals(workEntry.getAction()) && !workEntry.isPublishedBySelf())
            {
                Toast.makeText(parentActivity, getString(R.string.workBodyFrag_actionType_cancel), Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                JSONObject messageBody = new JSONObject();
                try
                {
                    // The detail activity receives a JSON body holding only the workId.
                    messageBody.put("workId", workEntry.getWorkId());
                }
                catch (JSONException e)
                {
                    // If the put fails, the error is logged and navigation still happens, carrying
                    // whatever the body holds.
                    DebugUtil.logError(TAG, "fallToWorkDetail: something wrong happened when clicked item: " + e);
                }
                IGcontext.ProcParam p =
                        new IGcontext.ProcParam(BpmWorkDetailActivity.class.getName(), null, messageBody, null, null);
                gapiSendMsgToProc(p);
            }
        }
    }

    /**
     * 模板下的流程列表
     *
     * @param tmplId
     * @param tmplName
     * @param type
     */
    private void fallToTmplWorkListActivity(Long tmplId, String tmplName, String type)
    {
        // A null or zero template id shows the template error toast instead of navigating.
        // Example: with arguments present, a zero id comes from getLong on a missing key.
        if (tmplId != null && 0L != tmplId)
        {
            JSONObject messageBody = new JSONObject();
            try
            {
                // org.json removes a key when its value is null, so a missing template name is
                // absent from the body rather than sent as null.
                messageBody.put("tmplId", tmplId);
                messageBody.put("tmplName", tmplName);
                messageBody.put("pagerType", type);
            }
            catch (JSONException e)
            {
                Toast.makeText(parentActivity, getString(R.string.workBodyFrag_tmplError), Toast.LENGTH_SHORT).show();
                // On a JSON failure the error toast is shown and navigation is skipped.
                return;
            }
            IGcontext.ProcParam p = new IGcontext.ProcParam(BpmTmplWorkListActivity.class.getName(), null, messageBody, null, null);
            gapiSendMsgToProc(p);
        }
        else
        {
            Toast.makeText(parentActivity, getString(R.string.workBodyFrag_tmplError), Toast.LENGTH_SHORT).show();
        }
    }

    // -------------------------- list data ------------------------------------
    /**
     * ListView页将模型映射到View中的示例Holder
     */
    private static final class ListItemViewHolder
    {
        /**
         * Views of one inflated row are looked up once and kept as the row's tag, so recycled rows
         * skip findViewById.
         */
        TextView title = null;
        TextView description = null;
        TextView publishTime = null;
        ImageView readClip = null;
        ImageView star = null;

        ListItemViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.bpmListItemTitle);
            description = (TextView) view.findViewById(R.id.bpmListItemText);
            publishTime = (TextView) view.findViewById(R.id.bpmListItemPublishTime);
            readClip = (ImageView) view.findViewById(R.id.bpmListItemClip);
            star = (ImageView) view.findViewById(R.id.bpmListItemStarView);
        }
    }

    /**
     * 列表模式适配器(模型与视图的映射)
     */
    private class WorkListAdapter extends ArrayAdapter<WorkListItemEntry>
    {
        private LayoutInflater inflater = null; // inflater
        private Resources res = null;
        /**
         * Kept for the toasts shown by the star request callbacks, which run after getView has
         * returned.
         */
        private Context ctx = null;

        public WorkListAdapter(Context context)
        {
            // The layout resource passed to the ArrayAdapter constructor is unused here, because
            // getView inflates its own item layout.
            super(context, android.R.layout.simple_list_item_2);
            ctx = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            res = context.getResources();
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is the work id of the entry at that position.
            return (getItem(position)).getWorkId();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setData(List<WorkListItemEntry> data)
        {
            // A null list simply empties the adapter. On API 11 and above, addAll adds the whole
            // list in one call; older versions add entries one by one.
            clear();
            if (data != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    addAll(data);
                }
                else
                {
                    for (WorkListItemEntry e : data)
                    {
                        add(e);
                    }
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // 重用当前view
            final ListItemViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Otherwise the holder
            // stored in its tag is reused.
            if (convertView == null)
            {
                // 填充内容到View
                convertView = inflater.inflate(R.layout.l_bpm_work_list_item, parent, false);
                holder = new ListItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ListItemViewHolder) convertView.getTag();
            }

            final WorkListItemEntry item = getItem(position);

            holder.title.setText(item.getWorkName());
            // Both branches set the compound drawable, because a recycled row would otherwise keep
            // the previous entry's attachment icon.
            if (item.isHasAttachment())
            {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.bpm_ui_ico_attachment), null);
            }
            else
            {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            holder.description.setText(item.getStateDescription());
            // The colour is reset to grey on every bind for the same reason. Red is used only when
            // the action is "BCKFRONTIER" and the description equals the typeOfBack string.
            holder.description.setTextColor(res.getColor(R.color.grey));

            if ("BCKFRONTIER".equals(item.getAction())
                    && getString(R.string.typeOfBack).equals(item.getStateDescription()))
            {
                holder.description.setTextColor(Color.RED);
            }
            holder.publishTime.setText(item.getPublishTime());
            // The clip marks unread entries. It is hidden here and also directly in the item click
            // handler.
            if (!item.isRead())
            {
                holder.readClip.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.readClip.setVisibility(View.GONE);
            }
            // The displayed star state is stored in the star view's tag under the
            // R.bool.bpmWorkStarred key. The click handler reads that tag, not the entry.
            if (item.isStared())
            {
                holder.star.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_star_pressed));
                holder.star.setTag(R.bool.bpmWorkStarred, true);
            }
            else
            {
                holder.star.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_star_normal));
                holder.star.setTag(R.bool.bpmWorkStarred, false);
            }// 变量指针保存起来,避免重复findViewId 无用的性能消耗
            // The listener is attached to the star's parent and replaced on every bind, so it
            // always refers to the entry currently shown in this row.
            final ImageView star = holder.star;
            ((View) holder.star.getParent()).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A missing tag counts as not starred. Exactly one of the two user ids is set
                    // to the current user; that tells accessStatus whether to star or unstar.
                    // Example: on a starred row, only unStarUserId is filled.
                    final boolean prevStarMark = star.getTag(R.bool.bpmWorkStarred) == null ? false : (Boolean) star
                            .getTag(R.bool.bpmWorkStarred);
                    Long starUserId = null;
                    Long unStarUserId = null;
                    if (prevStarMark)
                    {
                        unStarUserId = BpmModel.getInstance().getUid();
                    }
                    else
                    {
                        starUserId = BpmModel.getInstance().getUid();
                    }
                    WorkModel.getInstance().accessStatus(item.getWorkId(), null, starUserId, unStarUserId,
                            new HcAsyncTaskPostExe<Object>() {
                                @Override
                                protected void ok(Object data)
                                {
                                    // The UI changes only after the request succeeds. The entry
                                    // flag, the tag and the drawable are all flipped together, so
                                    // a later rebind shows the same state.
                                    if (prevStarMark)
                                    {
                                        item.setStared(false);
                                        star.setTag(R.bool.bpmWorkStarred, false);
                                        star.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_star_normal));
                                    }
                                    else
                                    {
                                        item.setStared(true);
                                        star.setTag(R.bool.bpmWorkStarred, true);
                                        star.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_star_pressed));
                                    }
                                }

                                @Override
                                protected void statusCodeErr(ZentevioRestapiRes<Object> ret)
                                {

                                    // Both error callbacks hide the activity's loading alert keyed
                                    // by TAG, show the star error toast and leave the star as it
                                    // was.
                                    parentActivity.gapiHideLoadingAlert(TAG);
                                    Toast.makeText(ctx, getString(R.string.workBodyFrag_starError), Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                protected void ohterErr(int httpCode, Exception e)
                                {
                                    parentActivity.gapiHideLoadingAlert(TAG);
                                    Toast.makeText(ctx, getString(R.string.workBodyFrag_starError), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }
            });

            // 重置列表项背景的按下状态

            ((FrameLayout) convertView).getChildAt(0).getBackground().setState(new int[]{});
            // The child's background state is cleared to an empty state set, removing any pressed
            // look a recycled row may carry. The same reset is posted again with a 1 ms delay.
            // Both casts require the item layout's root to be a FrameLayout.
            final View v = convertView;
            convertView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ((FrameLayout) v).getChildAt(0).getBackground().setState(new int[]{});
                }
            }, 1);
            return convertView;
        }

    }

    /**
     * 列表视图 Loader
     */
    private class ListLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<WorkListItemEntry>>
    {

        @Override
        public Loader<List<WorkListItemEntry>> onCreateLoader(int id, Bundle param)
        {
            // The created loader is stored in the fragment field. Reloads, paging checks and count
            // notifications all go through that field.
            workListLoader = new WorkListLoader(parentActivity, param);
            return workListLoader;
        }

        @Override
        public void onLoadFinished(Loader<List<WorkListItemEntry>> loader, List<WorkListItemEntry> data)
        {
            // Example: 20 entries are shown and a page of 20 arrives with loadMore set, giving 40.
            // Without loadMore, listResult becomes the delivered list itself.
            if (workListLoader.isLoadMore()) // 加载更多时追加到已有结果
            {
                listResult.addAll(data);
            }
            else
            {
                listResult = data;
            }
            // The flag is cleared so the next reload that does not set it replaces the list.
            workListLoader.setLoadMore(false);            // 加载结束后

            // The spinner stops even when the fragment is not resumed. In that case the result is
            // stored but nothing on screen changes.
            pullDownRefreshView.finishRefreshing();
            // 仅在fragment处于resumed状态时更新界面
            if (isResumed())
            {
                // For an empty result, non-"ALL" tabs show the "no works" text with a smile icon
                // and make the button INVISIBLE, which keeps its space. The "ALL" tab shows the
                // "not published yet" text and a visible publish button wired to onClick.
                if (listResult.size() <= 0)
                {
                    pullDownRefreshView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    TextView text = (TextView) noResultView.findViewById(R.id.bpmWorkListFragNoResultText);
                    if (!"ALL".equals(type)) {
                        text.setText(getResources().getString(R.string.hasNoWorks));
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bpm_ico_smile, 0, 0);
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setVisibility(View.INVISIBLE);
                    }else{
                        text.setText(getResources().getString(R.string.youDoNotPublishAnyWorkFlowYet));
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setVisibility(View.VISIBLE);
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setOnClickListener(BpmWorkBodyFragment.this);
                    }
                }
                else if (WorkListLoader.POISON_OBJECT_ID.equals(listResult.get(0).getWorkId()))
                {
                    pullDownRefreshView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    TextView text = (TextView) noResultView.findViewById(R.id.bpmWorkListFragNoResultText);
                    Button btn = (Button) noResultView.findViewById(R.id.bpmWorkListFragPublishBtn);
                    text.setText(getResources().getString(R.string.loadWorkListError));
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bpm_ico_fail, 0, 0);
                    btn.setVisibility(View.GONE);
                }
                else {
                    pullDownRefreshView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);

                    // Only this branch hands the data to the adapter. Afterwards, the tab type
                    // decides which host counter is updated: unread for "ALL", total for "PENDING"
                    // and "SIGN".
                    listAdapter.setData(listResult);
                    if ("ALL".equals(type)) {
                        if (parentActivity instanceof UnReadCountNotifier) {
                            // 同时更新TAB未读个数
                            ((UnReadCountNotifier) parentActivity).notify(workListLoader.getUnReadCount());
                        }
                    } else if ("PENDING".equals(type)) {
                        // 重置内部TAB为待处理个数
                        if (parentActivity instanceof WaitForMeOfHandlingCountNotifier) {
                            // 再通知至Tab Activity
                            ((WaitForMeOfHandlingCountNotifier) parentActivity).notify(workListLoader.getTotalCount());
                        }
                    } else if ("SIGN".equals(type)) {
                        if (parentActivity instanceof WaitForMeOfCountersignCountNotifier) {
                            // 再通知至Tab Activity
                            ((WaitForMeOfCountersignCountNotifier) parentActivity).notify(workListLoader.getTotalCount());
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<WorkListItemEntry>> loader)
        {
            // When the loader is reset, the adapter is emptied.
            listAdapter.setData(null);
        }
    }

    // -------------------------- grid data ------------------------------------
    /**
     * 网格模式 模板流程项 ViewHolder
     */
    private static final class GridItemViewHolder
    {
        /**
         * The template id is stored in the holder so the click listener reads the id currently
         * bound to the tile.
         */
        Long tmplId = null;
        TextView title = null;
        TextView num = null;

        public GridItemViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.bpmGridItemTitle);
            num = (TextView) view.findViewById(R.id.bpmGridItemNum);
        }

    }

    /**
     * 内容视图由两个子视图组成，即标题和内容(gridView)
     * 
     */
    private final class ListItem2ViewHolder
    {
        /**
         * Not static, because it constructs the inner WorkGridItemAdapter, which needs the
         * enclosing fragment. Each row keeps one tile adapter that is reused across binds.
         */
        TextView title = null;
        GridView gridItemContainer = null;              // 底部分类或者模板的tile容器
        WorkGridItemAdapter gridItemAdapter = null;

        LinearLayout childrenCategoryItemContainer = null;

        public ListItem2ViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.bpmListItemTitle);
            gridItemContainer = (GridView) view.findViewById(R.id.bpmListItemGridItemContainer);
            childrenCategoryItemContainer = (LinearLayout) view.findViewById(R.id.bpmChildrenCategoryItemContainer);
            gridItemAdapter = new WorkGridItemAdapter(view.getContext());
        }
    }

    /**
     * 用于网格模式的内容视图
     */
    private class WorkGridItemAdapter extends ArrayAdapter<TmplGridItemEntry>
    {
        /**
         * Tiles are inflated from the context passed in, which for row holders is the row view's
         * context.
         */
        private LayoutInflater inflater = null;

        public WorkGridItemAdapter(Context context)
        {
            super(context, android.R.layout.simple_list_item_2);
            inflater = LayoutInflater.from(context);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setData(List<TmplGridItemEntry> data)
        {
            // Same fill rules as the list adapter's setData: clear, then addAll or a per-entry
            // loop depending on API level.
            clear();
            if (data != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    addAll(data);
                }
                else
                {
                    for (TmplGridItemEntry e : data)
                    {
                        add(e);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final GridItemViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.l_bpm_work_grid_tmpl_item, parent, false);
                holder = new GridItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GridItemViewHolder) convertView.getTag();
            }

            final TmplGridItemEntry entry = getItem(position);
            holder.tmplId = entry.getTmplId();
            holder.title.setText(entry.getTmplName());
            // The count is concatenated into a String. setText with a bare int would be treated as
            // a resource id.
            holder.num.setText("" + entry.getTmplWorkTotalCount());
            // Both branches set the colour, so a recycled tile does not keep the unread colour.
            if (entry.getTmplWorkUnreadCount() > 0)
            {
                // 如果有未读计数,使用未读计数颜色
                holder.num.setTextColor(getResources().getColor(R.color.tmplNumUnRead));
            }
            else
            {
                // 无未读计数,使用普通计数颜色
                holder.num.setTextColor(getResources().getColor(R.color.tmplNumNormal));
            }

            final GridItemViewHolder tmpHolder = holder; // 供匿名内部类使用
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The template work list opens with this fragment's pager type, so it stays in
                    // the same tab category.
                    fallToTmplWorkListActivity(tmpHolder.tmplId, entry.getTmplName(), type);
                }
            });
            return convertView;
        }
    }

    /**
     * 用于网格模式显示的适配器(模型与视图的映射)
     */
    private class WorkGridAdapter extends ArrayAdapter<CategoryGridItemEntry>
    {
        private LayoutInflater inflater = null;

        public WorkGridAdapter(Context context)
        {
            // As with the list adapter, the layout resource passed here is not used by getView.
            super(context, android.R.layout.simple_list_item_2);
            inflater = LayoutInflater.from(context);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setData(List<CategoryGridItemEntry> data)
        {
            // A null list simply empties the adapter. On API 11 and above, addAll adds the whole
            // list in one call; older versions add entries one by one.
            clear();
            if (data != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    addAll(data);
                }
                else
                {
                    for (CategoryGridItemEntry e : data)
                    {
                        add(e);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ListItem2ViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.l_bpm_work_list_item_2, parent, false);
                holder = new ListItem2ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ListItem2ViewHolder) convertView.getTag();
            }

            final CategoryGridItemEntry entry = getItem(position);
            holder.title.setText(entry.getCategoryName());
            // The tile adapter is cleared first. A row recycled from another category therefore
            // shows no leftover tiles when this category has no template list.
            holder.gridItemAdapter.clear();

            // 填充一般模板信息
            List<Long> tmplIdList = entry.getTmplIdList();
            if (tmplIdList != null)
            {
                Map<Long, String> tmplIdToNameMap = entry.getTmplIdToName();
                Map<Long, Integer> tmplIdToTotalCountMap = entry.getTmplIdToTotalCount();
                Map<Long, Integer> tmplIdToUnReadCountMap = entry.getTmplIdToUnreadCount();
                List<TmplGridItemEntry> tmplGridItemEntries = new ArrayList<TmplGridItemEntry>();
                // One tile entry is built per template id, in list order. Name, total and unread
                // count come from the three maps keyed by that id. An id missing from a map gives
                // a null value for that field.
                for (Long tmplId : tmplIdList)
                {
                    TmplGridItemEntry tmplGridItemEntry = new TmplGridItemEntry();
                    tmplGridItemEntry.setTmplId(tmplId);
                    tmplGridItemEntry.setTmplName(tmplIdToNameMap.get(tmplId));
                    tmplGridItemEntry.setTmplWorkTotalCount(tmplIdToTotalCountMap.get(tmplId));
                    tmplGridItemEntry.setTmplWorkUnreadCount(tmplIdToUnReadCountMap.get(tmplId));
                    tmplGridItemEntries.add(tmplGridItemEntry);
                }
                
                holder.gridItemAdapter.setData(tmplGridItemEntries);
                // The tile adapter is bound to the row's GridView only once a template list is
                // present.
                holder.gridItemContainer.setAdapter(holder.gridItemAdapter);
            }

            // 清空子分类
            holder.childrenCategoryItemContainer.removeAllViews();
            // 填充子分类信息
            List<CategoryGridItemEntry> childrenCategoryGridItemEntries = entry.getChildrenCategoryGridItemEntries();
            if (childrenCategoryGridItemEntries != null) {
                // Each child category gets its own inflated block, with its name and a nested grid
                // of its templates built from its own maps, just like the top-level tiles.
                for (CategoryGridItemEntry childEntry : childrenCategoryGridItemEntries) {
                    // 产生一项孩子分类列表项目(不重用)
                    LinearLayout childrenCategoryItemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_work_grid_children_category_item, holder.childrenCategoryItemContainer, false);
                    // 添加至容器
                    holder.childrenCategoryItemContainer.addView(childrenCategoryItemView);
                    // 填充每个分类的名称
                    TextView childTitle = (TextView) childrenCategoryItemView.findViewById(R.id.bpmTitle);
                    childTitle.setText(childEntry.getCategoryName());
                    // 填充分类包含的每个模板信息
                    List<Long> childTmplIdList = childEntry.getTmplIdList();
                    if (childTmplIdList != null) {
                        Map<Long, String> tmplIdToNameMap = childEntry.getTmplIdToName();
                        Map<Long, Integer> tmplIdToTotalCountMap = childEntry.getTmplIdToTotalCount();
                        Map<Long, Integer> tmplIdToUnReadCountMap = childEntry.getTmplIdToUnreadCount();
                        List<TmplGridItemEntry> tmplGridItemEntries = new ArrayList<TmplGridItemEntry>();
                        for (Long tmplId : childTmplIdList) {
                            TmplGridItemEntry tmplGridItemEntry = new TmplGridItemEntry();
                            tmplGridItemEntry.setTmplId(tmplId);
                            tmplGridItemEntry.setTmplName(tmplIdToNameMap.get(tmplId));
                            tmplGridItemEntry.setTmplWorkTotalCount(tmplIdToTotalCountMap.get(tmplId));
                            tmplGridItemEntry.setTmplWorkUnreadCount(tmplIdToUnReadCountMap.get(tmplId));
                            tmplGridItemEntries.add(tmplGridItemEntry);
                        }
                        // A new tile adapter is created for each child grid, because these views
                        // are rebuilt on every bind.
                        WorkGridItemAdapter adapter = new WorkGridItemAdapter(parentActivity);
                        adapter.setData(tmplGridItemEntries);
                        // 获取子分类视图中的网格布局
                        GridView gridView = ((GridView) childrenCategoryItemView.findViewById(R.id.bpmTmplGridItemContainer));
                        gridView.setAdapter(adapter);
                    }
                }
            }
            return convertView;
        }
    }

    private class GridLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<CategoryGridItemEntry>>
    {
        @Override
        public Loader<List<CategoryGridItemEntry>> onCreateLoader(int id, Bundle param)
        {
            // The created loader is stored in the fragment field. Reloads and count notifications
            // go through that field.
            workGridLoader = new WorkGridLoader(parentActivity, param);
            return workGridLoader;
        }

        @Override
        public void onLoadFinished(Loader<List<CategoryGridItemEntry>> loader, List<CategoryGridItemEntry> data)
        {
            // The grid has no paging, so each result replaces the previous one.
            gridResult = data;
            // The spinner stops even when the fragment is not resumed. In that case the result is
            // stored but nothing on screen changes.
            pullDownRefreshView.finishRefreshing();
            // 仅在fragment处于resumed状态时更新界面
            if (isResumed())
            {
                // For an empty result, non-"ALL" tabs show the "no works" text with a smile icon
                // and make the button INVISIBLE, which keeps its space. The "ALL" tab shows the
                // "not published yet" text and a visible publish button wired to onClick.
                if (gridResult.size() <= 0)
                {
                    pullDownRefreshView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    TextView text = (TextView) noResultView.findViewById(R.id.bpmWorkListFragNoResultText);
                    if (!"ALL".equals(type)) {
                        text.setText(getResources().getString(R.string.hasNoWorks));
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bpm_ico_smile, 0, 0);
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setVisibility(View.INVISIBLE);
                    }else{
                        text.setText(getResources().getString(R.string.youDoNotPublishAnyWorkFlowYet));
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setVisibility(View.VISIBLE);
                        noResultView.findViewById(R.id.bpmWorkListFragPublishBtn).setOnClickListener(BpmWorkBodyFragment.this);
                    }
                }
                else if (gridResult.get(0).isPoison())
                {
                    pullDownRefreshView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    TextView text = (TextView) noResultView.findViewById(R.id.bpmWorkListFragNoResultText);
                    Button btn = (Button) noResultView.findViewById(R.id.bpmWorkListFragPublishBtn);
                    text.setText(getResources().getString(R.string.loadWorkListError));
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bpm_ico_fail, 0, 0);
                    btn.setVisibility(View.GONE);
                }
                else {
                    pullDownRefreshView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);

                    // Only this branch hands the data to the adapter. Afterwards, the tab type
                    // decides which host counter is updated: unread for "ALL", total for "PENDING"
                    // and "SIGN".
                    gridAdapter.setData(gridResult);
                    if ("ALL".equals(type)) {
                        if (parentActivity instanceof UnReadCountNotifier) {
                            // 同时更新TAB未读个数
                            ((UnReadCountNotifier) parentActivity).notify(workGridLoader.getUnReadCount());
                        }
                    } else if ("PENDING".equals(type)) {
                        if (parentActivity instanceof WaitForMeOfHandlingCountNotifier) {
                            //    再通知至Tab Activity
                            ((WaitForMeOfHandlingCountNotifier) parentActivity).notify(workGridLoader.getTotalCount());
                        }
                    } else if ("SIGN".equals(type)) {
                        if (parentActivity instanceof WaitForMeOfCountersignCountNotifier) {
                            // 再通知至Tab Activity
                            ((WaitForMeOfCountersignCountNotifier) parentActivity).notify(workGridLoader.getTotalCount());
                        }
                    }

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<CategoryGridItemEntry>> loader)
        {
            // When the loader is reset, the grid adapter is emptied.
            gridAdapter.setData(null);
        }
    }
}
