/*
 * Lists one folder's subfolders and files, with an optional file-extension filter, and lets the
 * user tick files. Opening a folder pushes a new instance of this fragment for that folder onto
 * the back stack. onCreateView reads the arguments. onActivityCreated shows an empty list. Each
 * onStart then resolves the folder (the documents folder, or a storage root), lists it with
 * showDir, filters it, rebuilds the adapter and reports the selected and file counts to the host.
 * The row click handlers change selectedFiles and report the new counts the same way. The host
 * activity must implement onLocalSelectorFileSelectedListener.
 */
package com.zentevio.mobile.gcd2.components.localSelector;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.domain.LocalFile;
import com.zentevio.mobile.gcd2.util.ExtensionUtil;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.platform.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This fragment shows the content of a directory with a file type filter.
 */
public class LocalSelectorListFrag extends BaseFragment {

    //region 常量

    public static final byte SD_CARD = 1;
    /**
     * When storage is mounted, getSdCardExtDir resolves to the same directory as getSdCardDir.
     */
    public static final byte SD_CARD_EXT = 2;

    /**
     * These argument keys are read in initComponents and written by openDirectory when a child
     * folder is opened.
     */
    public static final String ARG_SD_CARD_TYPE = "sdCardType";
    public static final String ARG_SEL_TYPE = "selType";
    public static final String ARG_FILTER_TYPE = "filterType";
    public static final String ARG_PARENT_DIR_PATH = "parentDirPath";

    public static final String TAG = LocalSelectorListFrag.class.getSimpleName();

    //endregion

    //region 成员

    //外来参数
    private Bundle param = null;

    /**
     * Replaced only when the sdCardType argument is nonzero; a missing key reads as 0 and keeps
     * this default.
     */
    private Byte sdCardType = SD_CARD;
    /**
     * Only "doc" and "all" load anything in loadData; for any other value the list stays empty.
     */
    private String selType = "all";
    /**
     * Overwritten by the filterType argument whenever arguments exist, possibly with null;
     * TextUtils.isEmpty treats null and "" alike, so either means no filtering.
     */
    private String filterType = "";

    /**
     * 父目录路径
     */
    private String parentDirPath = null;

    //endregion

    //region 控件

    protected onLocalSelectorFileSelectedListener parentActivity = null;

    /**
     * Gets a fresh adapter on every refresh.
     */
    private ListView listView = null;
    //endregion

    //region 变量

    private LayoutInflater inflater = null;
    private ListAdapter listAdapter = null;

    /**
     * 文件/目录列表
     */
    private List<File> files = null;

    /**
     * 已选文件列表
     */
    private List<File> selectedFiles = new ArrayList<File>();

    //endregion

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list before the first refresh makes both counts zero until onStart loads the
        // folder. This point follows onAttach and onCreateView, so parentActivity and listView
        // already exist for refresh.
        files = new ArrayList<File>();
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //get enclosing activity
        try {
            // A host that does not implement the listener fails here at attach time, not later on
            // the first count callback.
            parentActivity = (onLocalSelectorFileSelectedListener) activity;
        } catch (ClassCastException e) {
            Log.e(getLogTag(), activity.toString() + " must implement onLocalSelectorFileSelectedListener");
            throw new ClassCastException(activity.toString() + " must implement onLocalSelectorFileSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //inflate layout
        this.inflater = inflater;

        return initComponents();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The loading alert is hidden in initListView, which runs only when loadData reaches
        // refresh. Cancelling just dismisses it.
        getLocalActivity().gapiShowLoadingAlert(TAG, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // This runs on every start, so a fragment shown again re-lists its folder. selectedFiles
        // survives because File.equals compares pathnames, not object identity.
        loadData(param);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // This fires both when the fragment is hidden by a child push and when it is shown again
        // after a pop. The reshown fragment then reports its own counts to the host.
        parentActivity.doSelectedRefresh(getSelectedNum(), getNumOfFile());
    }

    //region 公共方法

    /**
     * 获取所有文件的个数
     *
     * @return 文件个数
     */
    public int getNumOfFile() {
        // Directories are not counted. A folder with 3 subfolders and 4 filtered files gives 4.
        int count = 0;

        if (files == null) {
            count = 0;
        } else {
            for (File f : files) {
                if (f.isFile()) {
                    count ++;
                }
            }
        }

        return count;
    }

    /**
     * 获取已选中文件的个数
     *
     * @return 已选中文件个数
     */
    public int getSelectedNum() {
        return selectedFiles.size();
    }

    /**
     * 获取已选中文件
     *
     * @return 已选中文件列表
     */
    public List<LocalFile> getSelectedFiles() {
        // Builds a new list on each call, in the order the files were ticked.
        List<LocalFile> fileList = new ArrayList<LocalFile>();
        for (File selectedFile : selectedFiles) {
            fileList.add(new LocalFile(selectedFile));
        }
        return fileList;
    }

    /**
     * 清除所有已选中文件
     */
    public void clearSelected() {
        selectedFiles.clear();
    }

    /**
     * 设置所有文件为已选
     */
    public void setAllSelected() {
        // Directories are skipped, and entries already ticked are not added twice. With 2 of 4
        // files ticked, the other 2 are appended. The list is not redrawn here; call
        // refreshListAdater afterwards.
        int size = files.size();
        for (int i = 0; i < size; i++) {
            File file = files.get(i);
            if (file.isFile() && !selectedFiles.contains(file)) {
                selectedFiles.add(files.get(i));
            }
        }
    }

    /**
     * This method is to refresh listView
     */
    public void refreshListAdater() {
        // Needs a prior refresh, since listAdapter is null until initListView runs.
        listAdapter.notifyDataSetChanged();
        parentActivity.doSelectedRefresh(getSelectedNum(), getNumOfFile());
    }

    //endregion

    //region 私有方法

    /**
     * 初始化控件
     *
     * @return 根视图
     */
    private View initComponents() {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_gcd2_local_selector_list, null);

        listView = (ListView) rl.findViewById(R.id.gcd2LocalSelectorListFragListView);

        //region 处理参数
        if (getArguments() != null) {
            param = getArguments();

            // getByte yields 0 for a missing key, so 0 means keep the default.
            if (param.getByte(ARG_SD_CARD_TYPE) != 0) {
                sdCardType = param.getByte(ARG_SD_CARD_TYPE);
            }
            if (param.getString(ARG_SEL_TYPE) != null) {
                selType = param.getString(ARG_SEL_TYPE);
            }
            if (param.getString(ARG_PARENT_DIR_PATH) != null) {
                parentDirPath = param.getString(ARG_PARENT_DIR_PATH);
            }

            // Assigned even when absent; a null result disables filtering in organizeFileItem.
            filterType = param.getString(ARG_FILTER_TYPE);

        }
        //endregion

        return rl;
    }

    /*
     * 初始化数据，可以用来切换是文档夹还是SD卡文件选择
     */
    private void loadData(Bundle param) {

        //region 文档夹中选择
        if ("doc".equals(selType)) {
            // The param argument is unused by both loaders; they rely on the fields that
            // initComponents has already set.
            loadDirOfDoc(param);
        }
        //endregion

        //region SD卡中选择
        else if ("all".equals(selType)) {
            loadDirOfAll(param);
        }
        //endregion

    }

    /**
     * 文档夹中选择
     * <p/>
     * 前提：必须要先做一个"处理参数"
     */
    private void loadDirOfDoc(Bundle param) {

        // Only a root fragment has no path; child fragments receive one from openDirectory.
        // getDirOfDoc may create the folder on its first call, so the second call finds it.
        if (parentDirPath == null && getDirOfDoc() != null) {
            parentDirPath = getDirOfDoc().getAbsolutePath();
        }

        files = showDir(parentDirPath);
        refresh();
    }

    /**
     * SD卡中选择(包括内置卡和外置卡)
     * <p/>
     * 前提：必须要先做一个"处理参数"
     */
    private void loadDirOfAll(Bundle param) {
        if (parentDirPath == null) {
            // If no root resolves, parentDirPath stays null and showDir returns an empty list.
            if (SD_CARD == sdCardType && getSdCardDir() != null) {
                parentDirPath = getSdCardDir().getAbsolutePath();
            } else if (SD_CARD_EXT == sdCardType && getSdCardExtDir() != null) {
                parentDirPath = getSdCardExtDir().getAbsolutePath();
            }
        }

        files = showDir(parentDirPath);
        refresh();
    }

    /**
     * Filters the items by filterType, rebuilds the list and notifies the host.
     */
    private void refresh() {
        // Filtering must precede the adapter so that rows and counts reflect only matching files.
        organizeFileItem();
        initListView();
        parentActivity.doSelectedRefresh(getSelectedNum(), getNumOfFile());
    }

    /**
     * Remove files which don't match file type while filterType is not empty.
     */
    private void organizeFileItem() {
        if (files != null) {
            //use iterator to avoid ConcurrentModificationException
            Iterator<File> iterator = files.iterator();

            if (!TextUtils.isEmpty(filterType)) {
                File file;

                while (iterator.hasNext()) {
                    file = iterator.next();
                    // Directories are always kept so the user can still navigate. A file stays
                    // only when its extension string equals filterType exactly, including case.
                    if (file.isFile() && !filterType.equals(FileUtil.getExt(file.getPath()))) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    /**
     * 获取文档夹目录路径
     *
     * @return File
     */
    private File getDirOfDoc() {
        File file_doc = null;

        //如果存在外部存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            Log.e(getLogTag(), "getDirOfDoc() | file.getAbsolutePath(): " + file.getAbsolutePath());

            // The filter tests the parent dir, not each entry, so every entry passes. The name
            // check below does the choosing.
            File[] tempFileList = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return dir.isDirectory();
                }
            });

            if (tempFileList != null) {
                //检查文档夹是否存在
                for (File f : tempFileList) {
                    // The first entry named "Documents" or "documents", in listing order, is
                    // returned.
                    if ("Documents".equals(f.getName()) || "documents".equals(f.getName())) {
                        file_doc = f;
                        return file_doc;
                    }
                }
            }

            //如果文档夹不存在,则进行创建（首先尝试创建名为Documents的文件夹，失败则尝试创建名为documents的文件夹）
            String docPath = file.getAbsolutePath() + "/Documents";
            file_doc = new File(docPath);
            // If "Documents" already exists but was not matched, or mkdir fails, the lower-case
            // name is tried. If both fail the result is null, and the list ends up empty.
            if (file_doc.exists() || !file_doc.mkdir()) {
                //已存在或创建失败,则继续下一步
                docPath = file.getAbsolutePath() + "/documents";
                file_doc = new File(docPath);
                if (file_doc.exists() || !file_doc.mkdir()) {
                    //已存在或创建失败
                    file_doc = null;
                }
            }
        } else {
            //文档夹获取失败
            file_doc = null;
            Log.e(getLogTag(), "getDirOfDoc() | Environment.getExternalStorageState(): " + Environment.getExternalStorageState());
            Log.e(getLogTag(), "getDirOfDoc() | Environment.getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());
        }

        return file_doc;
    }

    /**
     * 手机内置卡路径
     *
     * @return File
     */
    private File getSdCardDir() {
        // This is Environment.getExternalStorageDirectory, the user's primary storage.
        File file = android.os.Environment.getExternalStorageDirectory();
        // No mount check is made here, so a File is returned even when storage is unavailable.
        Log.e("getSdCardDir()", "Name:" + file.getName());
        Log.e("getSdCardDir()", "AbsolutePath:" + file.getAbsolutePath() + " | Path:" + file.getPath());
        Log.e("getSdCardDir()", "isDirecory:" + file.isDirectory() + " | isFile:" + file.isFile());

        return file;
    }

    /**
     * 手机外置卡路径
     *
     * @return File
     */
    private File getSdCardExtDir() {
        File file = null;

        // Returns null when storage is not mounted, which leaves parentDirPath unresolved.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//表明SD卡可用
            file = Environment.getExternalStorageDirectory();
            Log.e("getSdCardExtDir()", "Name:" + file.getName());
            Log.e("getSdCardExtDir()", "AbsolutePath:" + file.getAbsolutePath() + " | Path:" + file.getPath());
            Log.e("getSdCardExtDir()", "isDirecory:" + file.isDirectory() + " | isFile:" + file.isFile());
        }

        return file;
    }

    /**
     * 在UI上显示指定目录
     *
     * @param parentDirPath 父目录路径
     * @return List<File>
     */
    private List<File> showDir(String parentDirPath) {
        // Assigns the field and returns the same list; the callers then reassign files to it.
        files = new ArrayList<File>();

        if (parentDirPath == null) {
            return files;
        } else {
            List<File> tempDirs = new ArrayList<File>();
            List<File> tempFiles = new ArrayList<File>();
            File file = new File(parentDirPath);
            Log.e("showDir()", "parentDirPath:" + parentDirPath);
            Log.e("showDir()", "Name:" + file.getName());
            Log.e("showDir()", "AbsolutePath:" + file.getAbsolutePath() + " | Path:" + file.getPath());
            Log.e("showDir()", "isDirecory:" + file.isDirectory() + " | isFile:" + file.isFile());
            Log.e("showDir()", "Files:" + file.listFiles());

            // listFiles returns null for a non-directory or an unreadable path, which yields an
            // empty list.
            File[] tempFileList = file.listFiles();
            if (tempFileList != null) {
                //make files into Files and Folders
                for (File f : tempFileList) {
                    // Entries that are neither directories nor regular files are dropped.
                    if (f.isDirectory()) {
                        tempDirs.add(f);
                    } else if (f.isFile()) {
                        tempFiles.add(f);
                    }
                }

                //sort files and folders respectively
                Collections.sort(tempDirs);
                // File ordering compares pathnames, which under one parent orders by name. For
                // example, folder A with files b.txt and a.txt becomes [A, a.txt, b.txt], with
                // folders first.
                Collections.sort(tempFiles);

                //add files and folder to files respectively
                files.addAll(tempDirs);
                files.addAll(tempFiles);

            }

            return files;
        }
    }

    private void initListView() {

        // A new adapter is built after every load so that it reads the current files list.
        listAdapter = new ListAdapter();

        listView.setAdapter(listAdapter);

        // Closes the alert opened in onStart.
        getLocalActivity().gapiHideLoadingAlert(TAG);
    }

    /**
     * This will open a directory.
     *
     * @param file where should be opened.
     */
    private void openDirectory(File file) {
        // The child gets the same selType, sdCardType and filterType plus its absolute path.
        Fragment newFrag = new LocalSelectorListFrag();
        //传送参数
        Bundle param = new Bundle();
        param.putString(ARG_SEL_TYPE, selType);
        param.putByte(ARG_SD_CARD_TYPE, sdCardType);
        param.putString(ARG_FILTER_TYPE, filterType);
        param.putString(ARG_PARENT_DIR_PATH, file.getAbsolutePath());
        newFrag.setArguments(param);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left,
                R.anim.enter_left_right, R.anim.exit_left_to_right);
        // The child is added on top and this fragment is only hidden, not replaced, so this
        // instance keeps its listing and ticks. A back press pops the child and shows this
        // fragment again.
        ft.add(R.id.gcd2FileListFrag, newFrag, TAG);
        ft.hide(this);
        ft.addToBackStack(null);
        ft.commit();

        // Lets the host react to the new folder level, for example by updating its navigation
        // state.
        parentActivity.enterDir();
    }

    //endregion

    //region 涉及类

    /**
     * This is holder for listItem's views.
     */
    private final class ViewHolder {

        /**
         * Looked up once per inflated row and reused whenever the row view is recycled.
         */
        TextView title;

        ImageView imagePreview;
        ImageView imageEast;
        CheckBox checkbox;

        public ViewHolder(View v) {
            //find out holder's each components in list_item
            title = (TextView) v.findViewById(R.id.gcd2ListItemTitle);
            imagePreview = (ImageView) v.findViewById(R.id.gcd2ListItemImgPreview);
            imageEast = (ImageView) v.findViewById(R.id.gcd2ListItemArrowEast);
            checkbox = (CheckBox) v.findViewById(R.id.gcd2ListItemCheckBox);
        }

    }

    /**
     * This adapter is for listView.
     */
    private final class ListAdapter extends BaseAdapter {

        /**
         * Captured when the adapter is built in refresh, after attach, so the fragment's activity
         * is available.
         */
        private Activity activity = getActivity();

        public ListAdapter() {

        }

        @Override
        public int getCount() {
            // getCount tolerates a null list; getItem does not.
            return files != null ? files.size() : 0;
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their holder, so every field below must be reset on each bind.
            if (convertView == null) {
                //use custom list_item to display
                convertView = inflater.inflate(R.layout.l_gcd2_file_list_item, null);
                //get holder
                holder = new ViewHolder(convertView);
                //put holder into convertView's tag
                convertView.setTag(holder);
            } else {
                //get holder
                holder = (ViewHolder) convertView.getTag();
            }

            final File file = files.get(position);

            // The checkbox is hidden first and shown only for files, so a row recycled from a file
            // never shows a stale box on a folder.
            holder.checkbox.setVisibility(View.GONE);
            if (file.isFile()) {
                holder.checkbox.setVisibility(View.VISIBLE);
                if (selectedFiles.contains(file)) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }

            if (file.isDirectory()) {
                holder.imagePreview.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_folder));
            } else if (file.isFile()) {
                String ext = ExtensionUtil.getExt(file.getPath());
                if (ImageUtil.isImage(ext)) {
                    // Image files get a thumbnail from the host; other files get the icon that
                    // ImageUtil maps to their extension.
                    getLocalActivity().gapiSetThumbnail(file.getAbsolutePath(), holder.imagePreview);
                } else {
                    holder.imagePreview.setImageDrawable(activity.getResources().getDrawable(ImageUtil.getIcon(ext)));
                }
            }
            holder.title.setText(file.getName());

            //center the name vertically only for directories
            if (file.isFile()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                // addRule with 0 clears centering, undoing what a recycled folder row may have
                // set.
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                holder.title.setLayoutParams(params);
            } else if (file.isDirectory()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                holder.title.setLayoutParams(params);
            }

            //set arrow east
            holder.imageEast.setVisibility(View.GONE);
            if (file.isDirectory()) {
                holder.imageEast.setVisibility(View.VISIBLE);
            }


            // The listener is replaced on every bind so that it captures this row's file, not the
            // one the view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(file.isDirectory()) {
                        //open directory
                        openDirectory(file);
                    } else {
                        //select files
                        if (selectedFiles.contains(file)) {
                            // Ticking toggles membership, so a second tap unticks the file. The
                            // host is told the new counts and the rows are redrawn.
                            selectedFiles.remove(file);
                        } else {
                            selectedFiles.add(file);
                        }
                        parentActivity.doSelectedRefresh(getSelectedNum(), getNumOfFile());
                        notifyDataSetChanged();
                    }
                }
            });

            // The checkbox consumes its own clicks, so it needs the same toggle as the row. Its
            // own checked flip is then overwritten by the redraw from selectedFiles.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedFiles.contains(file)) {
                        selectedFiles.remove(file);
                    } else {
                        selectedFiles.add(file);
                    }

                    parentActivity.doSelectedRefresh(getSelectedNum(), getNumOfFile());
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    /**
     * Fragment 与其所依附宿主交互的方法
     *
     */
    public interface onLocalSelectorFileSelectedListener {
        /**
         * Receives the ticked count and the count of files in the current folder after each load,
         * toggle and visibility change.
         */
        void doSelectedRefresh(int selectedNum, int fileNum);

        /**
         * Called after a child folder fragment has been committed.
         */
        void enterDir();
    }

    //endregion
}
